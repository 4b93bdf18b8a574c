/*
 * Reads text statuses from the database node named in its arguments and lists them newest first,
 * one page at a time. The first page is read when the first view is created. The adapter built
 * from that answer is kept, so a rebuilt view reattaches it instead of reading again. The adapter
 * asks for later pages through loadMoreJokes, which pages from the oldest status held and appends
 * to the same list the adapter shows. Tap and long-press callbacks index straight into that list.
 */
package com.example.jokes.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.jokes.R;
import com.example.jokes.models.Joke;
import com.example.jokes.ui.adapters.JokesAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Status texts, newest first, 20 a page. A tap shares a status, a long press copies it.
 */
public class JokesFragment extends Fragment implements JokesAdapter.JokesListener {

    /**
     * Argument key under which newInstance stores the node name that onCreate reads back.
     */
    public static final String CHILD_NAME = "child_name";

    /**
     * loadMoreJokes asks for one more than this and treats an answer shorter than this as the end
     * of the node.
     */
    private static final int PAGE_SIZE = 20;

    // Bundle data
    private String mChildName;

    // Components
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private RecyclerView mRecyclerView;
    /**
     * Set only from the first answer, so a non-null value means the first page has arrived.
     */
    private JokesAdapter mJokesAdapter;

    /**
     * Statuses shown by the adapter, newest first; pages are appended to this same list.
     */
    private List<Joke> mJokes = new ArrayList<>();
    /**
     * Guards against a second page request while one is pending.
     */
    private boolean mLoadingMoreJokes = false;

    /**
     * The node name goes into the arguments bundle so it is still there when the system recreates
     * the fragment.
     */
    public static JokesFragment newInstance(String childName){
        JokesFragment f = new JokesFragment();
        Bundle args = new Bundle();
        args.putString(CHILD_NAME,childName);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            mChildName = bundle.getString(CHILD_NAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_jokes, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.jokesRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list stays hidden and the connection container stays shown until showJokes runs.
        mRecyclerView.setVisibility(View.GONE);

        mConnectionContainer = view.findViewById(R.id.connectionContainer);
        mNoInternetLL = view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);

        // A rebuilt view shows the statuses already loaded.
        if(mJokesAdapter == null) {
            // A first view, or one rebuilt while the first read was still pending, reads the
            // newest page.
            getJokes();
        } else {
            showJokes();
        }
    }

    /**
     * Ordering by key is what makes the greatest key the newest status; callers add the limits.
     */
    private Query jokesQuery(){
        return FirebaseDatabase.getInstance().getReference().child(getString(R.string.firebase_app_node))
                .child(mChildName).orderByKey();
    }

    /**
     * The snapshot's children, newest first.
     */
    private List<Joke> readJokes(DataSnapshot dataSnapshot){
        List<Joke> jokes = new ArrayList<>();
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            // getValue fills only the child's fields; the key is copied on separately because
            // loadMoreJokes pages from it.
            Joke joke = snapshot.getValue(Joke.class);
            joke.setNodeKey(snapshot.getKey());
            jokes.add(joke);
        }
        // The query answers in ascending key order, so reversing puts the newest first: k01, k02,
        // k03 become k03, k02, k01.
        Collections.reverse(jokes);
        return jokes;
    }

    private void getJokes(){
        // With key ordering, limitToLast picks the greatest keys: of k01..k41 it returns k22..k41.
        jokesQuery().limitToLast(PAGE_SIZE).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A view rebuilt before the first answer came asked again; only the first answer
                // is used.
                if(mJokesAdapter != null) {
                    return;
                }
                // Appended in place because the adapter is given this same list object.
                mJokes.addAll(readJokes(dataSnapshot));

                mJokesAdapter = new JokesAdapter(JokesFragment.this, mJokes);
                showJokes();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The answer can arrive after the fragment has been detached, when getActivity
                // would return null.
                if(isAdded()) {
                    Toast.makeText(getActivity(), "Couldn't load statuses", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Needs the views from onViewCreated and a non-null mJokesAdapter.
     */
    private void showJokes(){
        mRecyclerView.setAdapter(mJokesAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);
        mConnectionContainer.setVisibility(View.GONE);
    }

    /**
     * Appends the next 20 statuses older than the last one shown. The query ends at that
     * status, inclusive, so it asks for one more and drops it.
     */
    @Override
    public void loadMoreJokes(int totalItemsCount) {
        if(mLoadingMoreJokes) {
            return;
        }
        mLoadingMoreJokes = true;

        // The list must be non-empty here; its last element is the oldest status held.
        String lastKey = mJokes.get(mJokes.size() - 1).getNodeKey();

        // Example with k01..k41 and k22 shown last: endAt k22 with 21 returns k02..k22, reversed
        // to k22..k02, and dropping k22 appends k21..k02. The next call, from k02, returns k02 and
        // k01 and appends only k01.
        jokesQuery().endAt(lastKey).limitToLast(PAGE_SIZE + 1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Joke> olderJokes = readJokes(dataSnapshot);
                // The first one is the last status already shown.
                olderJokes.remove(0);
                mJokes.addAll(olderJokes);

                // Fewer than 20 after the drop means nothing older is left; a node that ended on a
                // full page finds out on the next call, when only the held status comes back and
                // zero remain.
                if(olderJokes.size() < PAGE_SIZE) {
                    mJokesAdapter.onNoMoreJokes();
                }
                mLoadingMoreJokes = false;
                // The whole list is redrawn, not just the appended range.
                mJokesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Cleared on failure as well; otherwise the guard would block every later page
                // request.
                mLoadingMoreJokes = false;
                if(isAdded()) {
                    Toast.makeText(getActivity(), "Problem loading more statuses...", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onJokeClicked(View view, int position) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // position indexes mJokes directly, so the adapter's row positions must line up with this
        // list.
        shareIntent.putExtra(Intent.EXTRA_TEXT, mJokes.get(position).getJoke_text());
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    @Override
    public void onJokeLongClicked(View view, int position) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // "status" is the clip's label, not its content.
        clipboard.setPrimaryClip(ClipData.newPlainText("status", mJokes.get(position).getJoke_text()));
        Toast.makeText(getActivity(), "Status copied", Toast.LENGTH_SHORT).show();
    }
}
