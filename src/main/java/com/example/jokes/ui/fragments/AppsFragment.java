/*
 * Lists AppInfo records from the Firebase Realtime Database path englishDps/<child name> through a
 * FirebaseRecyclerAdapter, building the query only once the page is both visible and has a view.
 * onViewCreated finds the views and reads the child name, then either reattaches an adapter built
 * earlier or loads if the page is already visible. setUserVisibleHint loads when the page becomes
 * visible after its view exists. The first populated row hides the connection container. onDestroy
 * detaches the database listener.
 */
package com.example.jokes.ui.fragments;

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

import com.example.jokes.R;
import com.example.jokes.models.AppInfo;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

public class AppsFragment extends Fragment {

    public static final String CHILD_NAME = "child_name";
    private LinearLayout mNoInternetLL;
    private RelativeLayout mConnectionContainer;
    private FirebaseRecyclerAdapter<AppInfo, AppViewHolder> mAdapter;
    private String mChildName;
    private DatabaseReference mDatabase;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set for each new view and cleared by its first populated row, so the container is hidden
     * once per view.
     */
    boolean mLoadingData = true;

    /**
     * Example: newInstance("love") makes a fragment that reads englishDps/love.
     */
    public static AppsFragment newInstance(String childName) {
        AppsFragment fragment = new AppsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CHILD_NAME, childName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_apps, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Must come before getData, since the query path uses mChildName.
        initBundleData();

        // A rebuilt view gets the adapter already loaded; a page made visible before its view
        // existed loads now.
        mLoadingData = true;
        if(mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
        } else if(getUserVisibleHint()) {
            getData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Load the list only the first time the page becomes visible
        if(isVisibleToUser) {
            // A non-null adapter means the query is already attached, so later visibility changes
            // do nothing. Before the view exists, onViewCreated loads instead.
            if(mAdapter == null && getView() != null) {
                getData();
            }
        }
    }

    private void getData() {
        getApps();
    }

    private void initBundleData() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            mChildName = bundle.getString(CHILD_NAME);
        }
    }

    private void initViews() {
        initRecyclerView();
        initNoInternetView();
    }

    private void initRecyclerView() {
        // getView() is only non-null after onCreateView returns, which is why initViews runs from
        // onViewCreated.
        mRecyclerView = getView().findViewById(R.id.appsRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    private void initNoInternetView() {
        View view = getView();
        mConnectionContainer = view.findViewById(R.id.connectionContainer);
        mNoInternetLL = view.findViewById(R.id.noInternetLL);
        // Hidden at start; no code in this class shows it again.
        mNoInternetLL.setVisibility(View.GONE);
    }

    private void getApps() {

        // The child name, from the arguments, picks which list under englishDps this page shows.
        Query query = FirebaseDatabase.getInstance().getReference().child("englishDps").child(mChildName);

        // The adapter inflates list_item_app for each child record, creates AppViewHolder from its
        // class, and maps the record to AppInfo before populateViewHolder.
        mAdapter = new FirebaseRecyclerAdapter<AppInfo, AppViewHolder>(AppInfo.class, R.layout.list_item_app, AppViewHolder.class, query) {
            @Override
            protected void populateViewHolder(final AppViewHolder viewHolder, final AppInfo model, final int position) {

                // Only the first populated row after a new view runs this, because
                // onFirstItemLoaded clears the flag.
                if(mLoadingData) {
                    onFirstItemLoaded();
                }

                viewHolder.bindToAppInfo(model, position);

            }
        };

        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter's database listener.
        if(mAdapter != null) {
            // Runs in onDestroy rather than onDestroyView, so the adapter and its listener outlive
            // a rebuilt view and are reused in onViewCreated.
            mAdapter.cleanup();
        }
    }

    private void onFirstItemLoaded() {
        mLoadingData = false;
        // Hides the connection container now that data has arrived.
        mConnectionContainer.setVisibility(View.GONE);
    }

}
