/*
 * Shows the images stored under one child of a Firebase Realtime Database app node in a list,
 * highest key first, twenty at a time. getImages reads the first page once the page is visible and
 * its view exists. getMoreImages, an ImageListener callback, reads each later page backwards from
 * mLastKey and appends it to mImages, the list the adapter was built with. When a node runs out,
 * it tells the adapter there are no more images. A long click stores the position and opens a
 * contextual action mode. Its menu item asks for the storage permission through
 * ImagesFragmentPermissionsDispatcher, then copies the selected image from the image loader's disk
 * cache into the gallery.
 */
package com.example.jokes.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.jokes.R;
import com.example.jokes.models.Image;
import com.example.jokes.ui.adapters.ImagesAdapter;
import com.example.jokes.utils.ImageUtils;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The dispatcher class calls the annotated permission methods below directly, so they must stay at
 * least package-visible.
 */
@RuntimePermissions
public class ImagesFragment extends Fragment implements ImagesAdapter.ImageListener {

    public final static String tag = ImagesFragment.class.getSimpleName();

    /**
     * Argument key written by newInstance and read back by initBundleData.
     */
    public static final String CHILD_NAME = "child_name";

    // Bundle data
    private String mChildName;

    // Components
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private RecyclerView mRecyclerView;
    ImagesAdapter mImagesAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;

    // App info
    private String mImagesUrl;

    /**
     * Images on screen, highest key first. The adapter is built with this same list, so later
     * pages are appended in place and followed by notifyDataSetChanged instead of a new adapter.
     */
    private List<Image> mImages = new ArrayList<>();
    /**
     * Collects the first page's children in ascending key order until 21 have arrived or the read
     * ends.
     */
    private List<Image> mTempImages = new ArrayList<>();
    /**
     * Collects a later page's children the same way. It is cleared after each page is appended, so
     * the size check of 21 starts from zero again.
     */
    private List<Image> mMoreImages = new ArrayList<>();

    /**
     * Guards against a second page request while one is pending. It is reset when a page is
     * published or the read fails.
     */
    private boolean mGettingMoreImages = false;
    private boolean mInActionMode = false;
    /**
     * Key of the oldest child fetched so far. It is the inclusive endAt of the next page query,
     * and that child is held back from display until the next page returns it again.
     */
    private String mLastKey;
    /**
     * Set by a long click and read by onImageDownloadClicked, which may run only after a
     * permission prompt has been answered.
     */
    private int mSelectedPosition;
    /**
     * Kept so onImageDownloadClicked can close the contextual bar when it is done.
     */
    private ActionMode mActionMode;

    /**
     * The child name goes into the arguments so it is still there when the system recreates the
     * fragment through the empty constructor.
     */
    public static ImagesFragment newInstance(String childName){
        ImagesFragment f = new ImagesFragment();
        Bundle args = new Bundle();
        args.putString(CHILD_NAME,childName);
        f.setArguments(args);
        return f;
    }

    public ImagesFragment(){
        // Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before any view or query exists, because both page queries need
        // mChildName.
        initBundleData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_images, container, false);
    }

    /**
     * Loads only when the page becomes visible and nothing is loaded yet, so hidden pages in a
     * pager do not query. Before the view exists, onViewCreated loads instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser){
            if(mImages.size() == 0 && getView() != null) {
                getImages();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // A rebuilt view shows the images already loaded; a page made visible before its view
        // existed loads now.
        if(mImagesAdapter != null) {
            setAdapter();
        } else if(getUserVisibleHint()) {
            getImages();
        }
    }

    private void initBundleData(){
        Bundle bundle = getArguments();

        if(bundle != null){
            mChildName = bundle.getString(CHILD_NAME);
        }
    }

    private void initViews(View view){
        initRecyclerView(view);
        initNoInternetView(view);
    }

    private void initRecyclerView(View view){
        mRecyclerView = view.findViewById(R.id.imagesRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // Only a linear layout is set here; the list is filled later by setAdapter.
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // The list stays hidden until setAdapter shows it and hides the connection container.
        mRecyclerView.setVisibility(View.GONE);
    }

    private void initNoInternetView(View view){
        mConnectionContainer = view.findViewById(R.id.connectionContainer);
        mNoInternetLL = view.findViewById(R.id.noInternetLL);
        // The no-internet view starts hidden.
        mNoInternetLL.setVisibility(View.GONE);
    }

    private void onImagesLoadFailed(){
        Toast.makeText(getActivity(),"Couldn't load images",Toast.LENGTH_LONG).show();
    }
    public void getImages(){
        // Name of the top database node, taken from a string resource.
        String nodeName = getString(R.string.firebase_app_node);

        // Keys sort ascending, so limitToLast(21) returns the 21 highest keys: 20 to show and one
        // held back as the cursor for the next page.
        final Query imagesQuery = FirebaseDatabase.getInstance().getReference().child(nodeName).child(mChildName)
                .orderByKey().limitToLast(21);



        ChildEventListener retrieveListener = new ChildEventListener(){

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Image image = dataSnapshot.getValue(Image.class);

                image.setNodeKey(dataSnapshot.getKey());

                mTempImages.add(image);

                if(mTempImages.size() == 21){
                    mLastKey = mTempImages.get(0).getNodeKey();

                    // Reverse the order
                    Collections.reverse(mTempImages);

                    // Ignore the first item; it is indeed the last image
                    mTempImages.remove(mTempImages.size() - 1);

                    mImages.addAll(mTempImages);

                    setAdapter();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if(isAdded()) {
                    Toast.makeText(getActivity(), "Problem loading more images...",
                            Toast.LENGTH_LONG).show();
                }
            }
        };

        ValueEventListener singleTimeListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A page shown again before the first answer came asked again; only the first
                // answer is used.
                if(!mImages.isEmpty()){
                    return;
                }

                // Children arrive in ascending key order, so index 0 of the buffer is the oldest
                // child.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Image image = snapshot.getValue(Image.class);

                    // The child key is stored on the image because mLastKey is later read from it.
                    image.setNodeKey(snapshot.getKey());

                    mTempImages.add(image);

                    // A full page is published once 21 children have arrived; a smaller node is
                    // published after the loop.
                    if(mTempImages.size() == 21){
                        // Trace: keys k1..k21 arrive, mLastKey becomes k1, reversing gives
                        // k21..k1, and removing the tail drops k1. So k21..k2 are shown, and k1
                        // opens the next page.
                        mLastKey = mTempImages.get(0).getNodeKey();

                        // Reverse the order
                        Collections.reverse(mTempImages);

                        // Ignore the first item; it is indeed the last image
                        mTempImages.remove(mTempImages.size() - 1);

                        mImages.addAll(mTempImages);

                        setAdapter();
                    }
                }

                // 20 or fewer images: show them all, newest first, with no more pages.
                if(mImages.isEmpty()){
                    // Trace: children k1..k5 are shown as k5..k1, and nothing is held back.
                    Collections.reverse(mTempImages);
                    mImages.addAll(mTempImages);
                    setAdapter();
                    // With no children at all, an empty list is shown and the adapter is still
                    // told there is nothing more to load.
                    mImagesAdapter.onNoMoreImages();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                onImagesLoadFailed();
            }
        };

        // A single read, so children added to the node later do not reach this list.
        imagesQuery.addListenerForSingleValueEvent(singleTimeListener);
    }

    /**
     * The adapter is built for the first page only. Later pages reuse it via
     * notifyDataSetChanged, and a rebuilt view gets it again.
     */
    private void setAdapter(){
        if(mImagesAdapter == null) {
            mImagesAdapter = new ImagesAdapter(this,mImages);
        }
        mRecyclerView.setAdapter(mImagesAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);
        // The connection container is hidden as soon as any result is shown, even an empty one.
        mConnectionContainer.setVisibility(View.GONE);
    }

    @Override
    public void onImageClicked(View view, int position) {

    }

    @Override
    public void onImageLongClicked(View view, int position) {
        view.setSelected(true);

        // The download later uses this index, not the view that was clicked.
        mSelectedPosition = position;

        // The contextual bar is driven by mActionModeCallback.
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
    }

    @Override
    public void getMoreImages() {
        if(!mGettingMoreImages) {
            mGettingMoreImages = true;

            String nodeName = getString(R.string.firebase_app_node);

            // endAt is inclusive, so the result ends with the held-back mLastKey child, preceded
            // by up to 20 older ones.
            Query imagesQuery = FirebaseDatabase.getInstance().getReference(nodeName).child(mChildName)
                    .orderByKey().endAt(mLastKey).limitToLast(21);


            ChildEventListener loadMoreListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    Image image = dataSnapshot.getValue(Image.class);

                    image.setNodeKey(dataSnapshot.getKey());

                    mMoreImages.add(image);

                    if (mMoreImages.size() == 21) {
                        mLastKey = mMoreImages.get(0).getNodeKey();
                        Collections.reverse(mMoreImages);

                        mMoreImages.remove(mMoreImages.size() - 1);

                        mImages.addAll(mMoreImages);

                        mMoreImages.clear();

                        mGettingMoreImages = false;

                        mImagesAdapter.notifyDataSetChanged();
                    } else if (mLastKey.equalsIgnoreCase(image.getNodeKey())) {
                        Collections.reverse(mMoreImages);

                        mImages.addAll(mMoreImages);

                        mMoreImages.clear();

                        mGettingMoreImages = false;

                        mImagesAdapter.onNoMoreImages();
                        mImagesAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "Problem loading more images...",
                                Toast.LENGTH_LONG).show();
                    }
                }
            };

            ValueEventListener loadMoreSingleTimeListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Image image = snapshot.getValue(Image.class);

                        image.setNodeKey(snapshot.getKey());

                        mMoreImages.add(image);

                        // Full page: after reversing, the old mLastKey child is at the front and
                        // is now shown, and the new oldest child becomes the held-back cursor. The
                        // break stops the loop at the query limit.
                        if (mMoreImages.size() == 21) {
                            mLastKey = mMoreImages.get(0).getNodeKey();
                            Collections.reverse(mMoreImages);

                            // Ignore the first item; it is indeed the last image
                            mMoreImages.remove(mMoreImages.size() - 1);

                            mImages.addAll(mMoreImages);

                            mMoreImages.clear();

                            mGettingMoreImages = false;

                            mImagesAdapter.notifyDataSetChanged();

                            break;
                        } else if (mLastKey.equalsIgnoreCase(image.getNodeKey())) {
                            Collections.reverse(mMoreImages);

                            mImages.addAll(mMoreImages);

                            mMoreImages.clear();

                            mGettingMoreImages = false;

                            // Tells the adapter there are no further pages.
                            mImagesAdapter.onNoMoreImages();

                            mImagesAdapter.notifyDataSetChanged();
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mGettingMoreImages = false;
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "Problem loading more images...",
                                Toast.LENGTH_LONG).show();
                    }
                }
            };

            imagesQuery.addListenerForSingleValueEvent(loadMoreSingleTimeListener);

        }
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onImageDownloadClicked(){
        // Reads the position saved by the last long click.
        Image image = mImages.get(mSelectedPosition);

        final String finalUrl = image.getImage_url();

        ImageLoader imageLoader = ImageLoader.getInstance();

        // Looks the file up by URL in the image loader's disk cache only, with no network fetch,
        // so an image missing from that cache is not saved.
        File file = imageLoader.getDiskCache().get(finalUrl);

        if(file != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // Decodes at full 32-bit colour so the saved copy keeps the cached file's colours.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            String photoPath = file.getAbsolutePath();

            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);

            String savedImagePath = ImageUtils.insertImage(getActivity().getContentResolver(),
                    bitmap, file.getName(), file.getName());

            Toast.makeText(getActivity(), "Dp saved to gallery.",
                    Toast.LENGTH_LONG).show();

            // Opens the image at the path returned by insertImage.
            ImageUtils.openDownloadedImage(getActivity(),savedImagePath);
        }

        // The action mode ends whether or not the file was found in the cache.
        mActionMode.finish();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showDeniedForSavingImage() {
        Toast.makeText(getActivity(),"Permission denied to save image",Toast.LENGTH_LONG).show();
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showNeverAskForSavingImage() {
        Toast.makeText(getActivity(),"Grant access for storage from apps setting",Toast.LENGTH_SHORT).show();
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showRationaleSavingImage(final PermissionRequest request) {

        new AlertDialog.Builder(getActivity()).setMessage("App needs storage access to save images")
                .setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {request.proceed();}
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        request.cancel();
                    }
                }).show();
    }

    private void onImageSharedEvent(String imageUrl){
        Map<String,Object> eventMap = new HashMap<>();

        eventMap.put("img_url", imageUrl);
    }

    /**
     * Drives the contextual bar opened by a long click; its one handled item starts the download.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_list_item_image_context, menu);

            // Set while the contextual bar is open and cleared in onDestroyActionMode.
            mInActionMode = true;

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_item_image_forward:

                    // Goes through the dispatcher's permission check rather than calling
                    // onImageDownloadClicked directly.
                    ImagesFragmentPermissionsDispatcher.onImageDownloadClickedWithCheck(ImagesFragment.this);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mInActionMode = false;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passed on so that a grant runs the pending download and a refusal shows the matching
        // message.
        ImagesFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
