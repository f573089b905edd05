/*
 * Lets the user pick up to a set number of images from the device's media store, or take one with
 * the camera, and returns the chosen file paths to the caller under "images". At start it fills a
 * map from image id to thumbnail path and loads the album list on a worker thread; after a short
 * delay it loads all images, newest first, with a camera tile at index 0. Each load queries on a
 * worker thread and hands its list to a Handler on the main thread, which refills the shared list
 * and notifies the adapter. choice_list drives both the selection limit and which reloaded photos
 * start checked.
 */
package cn.lorvinia.watch.images;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.model.AlbumModel;
import cn.lorvinia.watch.model.PhotoModel;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoSelectorActivity extends BaseActivity {

    GridView photo_sel_gridview = null;
    PhotoAdapter p_adapter = null;
    RelativeLayout layout_photo_sel_listview = null;
    ListView photo_sel_listview = null;
    AlbumAdapter a_adapter = null;
    TextView photo_sel_album = null;
    TextView photo_sel_preview = null;
    TextView photo_sel_commit = null;
    /**
     * Maps a media-store image id, as a decimal string, to its thumbnail file path. It is filled
     * by getThuData on the main thread and read by the worker threads that build photo lists.
     */
    HashMap<String, String> thumbnailPaths = new HashMap<String, String>();

    /**
     * Backing list of the grid adapter; it is refilled inside Handler callbacks on the main
     * thread, after which the adapter is notified.
     */
    ArrayList<PhotoModel> photoModels = null;

    /**
     * Backing list of the album adapter; it is refilled on the main thread when the album query's
     * message arrives.
     */
    ArrayList<AlbumModel> albumModels = null;
    /**
     * Selection limit; it stays 1 when the launching intent carries no extras.
     */
    int maxChoice = 1;
    /**
     * Selected file paths, in the order chosen. Reloaded grid models start checked when their path
     * is in here, and this same list object is returned on commit.
     */
    ArrayList<String> choice_list = null;

    @Override
    public int initContentView() {
        return R.layout.activity_photoselector;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoModels = new ArrayList<PhotoModel>();
        albumModels = new ArrayList<AlbumModel>();
        choice_list = new ArrayList<String>();

        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("选择图片");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar_layout.setNavigationOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getIntent().getExtras() != null) {
            // If extras exist but lack this key, Bundle.getInt yields 0.
            maxChoice = getIntent().getExtras().getInt("maxChoice");
        }


        // Setup needs the toolbar and the limit above; init ends by starting the album and photo
        // loads.
        init();
    }


    private void init() {

        photo_sel_gridview = (GridView) findViewById(R.id.photo_sel_gridview);
        photo_sel_gridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The empty path marks the camera tile; the camera's result arrives in
                // onActivityResult under the same request code.
                if (photoModels.get(position).getOriginalPath().equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(PhotoSelectorActivity.this, CameraActivity.class);
                    PhotoSelectorActivity.this.startActivityForResult(intent, ParamsUtils.takecamera_result);
                } else {
                    //判断是否选中
                    if (photoModels.get(position).isChecked()) {
                        photoModels.get(position).setChecked(false);
                        choice_list.remove(photoModels.get(position).getOriginalPath());
                        ImageView adapter_photoselector_checkbox = (ImageView) view.findViewById(R.id.adapter_photoselector_checkbox);
                        ImageView adapter_photoselector_image = (ImageView) view.findViewById(R.id.adapter_photoselector_image);
                        adapter_photoselector_checkbox.setImageResource(R.mipmap.ic_checkbox_normal);
                        adapter_photoselector_image.clearColorFilter();
                    } else {
                        // The limit is checked before adding. With maxChoice 3 and three paths
                        // already chosen, a fourth tap shows a toast and returns before the send
                        // label is updated.
                        if (choice_list.size() >= maxChoice) {
                            CommonUtils.showToast(PhotoSelectorActivity.this, "您最多只能选择" + maxChoice + "个图片", R.color.lorvinia_black_alert);
                            return;
                        } else {
                            photoModels.get(position).setChecked(true);
                            choice_list.add(photoModels.get(position).getOriginalPath());
                            ImageView adapter_photoselector_checkbox = (ImageView) view.findViewById(R.id.adapter_photoselector_checkbox);
                            ImageView adapter_photoselector_image = (ImageView) view.findViewById(R.id.adapter_photoselector_image);
                            adapter_photoselector_checkbox.setImageResource(R.mipmap.ic_checkbox_pressed);
                            adapter_photoselector_image.setDrawingCacheEnabled(true);//开启缓存
                            adapter_photoselector_image.buildDrawingCache();
                            adapter_photoselector_image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    // With no selection the label shows only its base text; otherwise the count
                    // and limit are appended, e.g. two chosen of nine appends "(2/9)".
                    photo_sel_commit.setText("发送" + (choice_list.size() == 0 ? "" : "(" + choice_list.size() + "/" + maxChoice + ")"));
                }
            }
        });
        p_adapter = new PhotoAdapter(this, photoModels);
        photo_sel_gridview.setAdapter(p_adapter);

        layout_photo_sel_listview = (RelativeLayout) findViewById(R.id.layout_photo_sel_listview);

        photo_sel_listview = (ListView) findViewById(R.id.photo_sel_listview);
        photo_sel_listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Exactly one album ends up checked. The tapped row's marker is shown through the
                // row view, and other markers are found by the album-name tag that AlbumAdapter
                // puts on them. Rows not on screen return null and are drawn from their cleared
                // flag when next bound.
                for (int i = 0; i < albumModels.size(); i++) {
                    if (i == position) {
                        albumModels.get(i).setCheck(true);
                        ImageView album_choice = (ImageView) view.findViewById(R.id.album_choice);
                        album_choice.setVisibility(View.VISIBLE);
                    } else {
                        albumModels.get(i).setCheck(false);
                        View oldView = photo_sel_listview.findViewWithTag(albumModels.get(i).getName());
                        if (oldView != null) {
                            oldView.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // Index 0 is the all-images entry that getAlbumsFunction builds first, so choosing
                // it reloads everything with the camera tile. Any other row loads only that
                // bucket, without a camera tile.
                if (position == 0) {
                    getCurrent();
                } else {
                    getOneAlbum(albumModels.get(position).getName());
                }
                // photo_sel_album is assigned after this listener is created, but the listener
                // runs only on a tap, by which time init has set it.
                photo_sel_album.setText(albumModels.get(position).getName());
            }
        });
        a_adapter = new AlbumAdapter(this, albumModels);
        photo_sel_listview.setAdapter(a_adapter);

        photo_sel_album = (TextView) findViewById(R.id.photo_sel_album);
        photo_sel_album.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                album();
            }
        });

        photo_sel_preview = (TextView) findViewById(R.id.photo_sel_preview);
        photo_sel_preview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (choice_list.size() > 0) {
                    Intent intent = new Intent(PhotoSelectorActivity.this, ImagePreviewActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<String> choice_list_temp = new ArrayList<String>();
                    for (int i = 0; i < choice_list.size(); i++) {

                        choice_list_temp.add("file://" + choice_list.get(i));
                    }
                    bundle.putStringArrayList("images", choice_list_temp);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        photo_sel_commit = (TextView) findViewById(R.id.photo_sel_commit);
        photo_sel_commit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Returns choice_list itself, possibly empty, as the result. The paths are raw
                // file paths, which may be thumbnail paths where getThuData found one for an
                // image.
                bundle.putStringArrayList("images", choice_list);
                intent.putExtras(bundle);
                PhotoSelectorActivity.this.setResult(RESULT_OK, intent);
                PhotoSelectorActivity.this.finish();
            }
        });
        // getAlbums starts a worker thread at once, while getThuData reads thumbnails on the main
        // thread and then schedules the first photo load.
        getAlbums();
        getThuData();
    }


    private void album() {
        // The panel counts as open whenever it is not GONE, including during the hide animation,
        // because hideAlbum sets GONE only when the animation ends.
        if (layout_photo_sel_listview.getVisibility() == View.GONE) {
            popAlbum();
        } else {
            hideAlbum();
        }
    }

    private void popAlbum() {
        layout_photo_sel_listview.setVisibility(View.VISIBLE);
        // Slides the panel up from one grid-height below its place to its resting position over
        // 300 ms. It is made VISIBLE first so that the slide can be seen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout_photo_sel_listview, "translationY", photo_sel_gridview.getHeight(), 0);
        animator.setDuration(300);
        animator.start();
    }

    private void hideAlbum() {
        // Reverse slide; visibility switches to GONE only at the end, so the panel stays drawn
        // while it moves.
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout_photo_sel_listview, "translationY", 0, photo_sel_gridview.getHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                layout_photo_sel_listview.setVisibility(View.GONE);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera shot's path, read from the "path" extra, is added to the selection and
        // committed at once through the send button's click, which ends this screen.
        if (requestCode == ParamsUtils.takecamera_result && resultCode == RESULT_OK) {
            choice_list.add(data.getExtras().getString("path"));
            photo_sel_commit.performClick();
        }
    }

    private void getCurrent() {

        // Created on the calling main thread, so handleMessage runs there and may touch the
        // adapter and views; the worker thread only builds the list.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                photoModels.clear();
                photoModels.addAll((List<PhotoModel>) msg.obj);
                PhotoModel temp = new PhotoModel();
                temp.setOriginalPath("");
                // Inserting the camera tile at index 0 after the query keeps it first.
                // PhotoAdapter and the grid click handler both recognize it by its empty path.
                photoModels.add(0, temp);
                p_adapter.notifyDataSetChanged();
                photo_sel_gridview.smoothScrollToPosition(0);
                // The album panel is hidden 200 ms after the grid refreshes, so an album choice
                // shows its photos once the panel slides away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideAlbum();
                    }
                }, 200);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PhotoModel> photos = getCurrentFunction();
                Message msg = new Message();
                msg.obj = photos;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private List<PhotoModel> getCurrentFunction() {
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.SIZE
        };
        // Rows are sorted by DATE_ADDED ascending and then walked from the last row backward, so
        // the result lists the newest images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED);
        List<PhotoModel> photos = null;
        if (cursor != null) {
            // On a fresh cursor, moveToNext lands on the first row and is false only when there
            // are no rows; that case yields an empty list.
            if (cursor.moveToNext()) {
                photos = new ArrayList<>();
                cursor.moveToLast();
                do {
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    // Images of 10240 bytes or less are left out; a 10240-byte file is skipped and
                    // a 10241-byte one is kept.
                    if (size > 10240) {
                        PhotoModel photoModel = new PhotoModel();
                        // When a thumbnail exists for this image id, its path replaces the full
                        // image's path, so selection and the returned paths refer to that file.
                        if (thumbnailPaths.containsKey(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)))) {
                            photoModel.setOriginalPath(thumbnailPaths.get(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                        } else {
                            photoModel.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                        }
                        // Restores the checked state from choice_list, so selections survive
                        // switching albums as long as the same path is produced again.
                        if (choice_list.contains(photoModel.getOriginalPath())) {
                            photoModel.setChecked(true);
                        } else {
                            photoModel.setChecked(false);
                        }
                        photos.add(photoModel);
                    }
                } while (cursor.moveToPrevious());
            } else {
                photos = new ArrayList<>();
            }
            cursor.close();
        } else {
            photos = new ArrayList<>();
        }
        return photos;
    }

    private void getOneAlbum(final String name) {

        // Same main-thread Handler pattern as getCurrent, except that no camera tile is inserted
        // for a single album.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                photoModels.clear();
                photoModels.addAll((List<PhotoModel>) msg.obj);
                p_adapter.notifyDataSetChanged();
                photo_sel_gridview.smoothScrollToPosition(0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideAlbum();
                    }
                }, 200);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PhotoModel> photos = getOneAlbumFunction(name);
                Message msg = new Message();
                msg.obj = photos;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private List<PhotoModel> getOneAlbumFunction(String name) {
        String[] projection = new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.SIZE
        };
        // Filters by bucket name through a bound argument, so names containing quotes need no
        // escaping.
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
        String[] selectionArgs = new String[]{name};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED);
        List<PhotoModel> photos = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                photos = new ArrayList<PhotoModel>();
                cursor.moveToLast();
                do {
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    if (size > 10240) {
                        PhotoModel photoModel = new PhotoModel();
                        if (thumbnailPaths.containsKey(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)))) {
                            photoModel.setOriginalPath(thumbnailPaths.get(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                        } else {
                            photoModel.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                        }
                        if (choice_list.contains(photoModel.getOriginalPath())) {
                            photoModel.setChecked(true);
                        } else {
                            photoModel.setChecked(false);
                        }
                        photos.add(photoModel);
                    }
                } while (cursor.moveToPrevious());
            } else {
                photos = new ArrayList<PhotoModel>();
            }
            cursor.close();
        } else {
            photos = new ArrayList<PhotoModel>();
        }
        return photos;
    }

    /**
     * Runs on the main thread and fills thumbnailPaths completely before the first photo load is
     * scheduled.
     */
    private void getThuData() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor.moveToFirst()) {
            int image_idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            do {
                int image_id = cursor.getInt(image_idColumn);
                String image_path = cursor.getString(dataColumn);
                // The id is stored as a string so it matches the _ID string read from image rows.
                thumbnailPaths.put(image_id + "", image_path);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // getCurrent is scheduled 400 ms after the map is filled, so the first photo list can
        // substitute thumbnail paths.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCurrent();
            }
        }, 400);
    }

    public void getAlbums() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                albumModels.clear();
                albumModels.addAll((List<AlbumModel>) msg.obj);
                a_adapter.notifyDataSetChanged();
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AlbumModel> albums = getAlbumsFunction();
                Message msg = new Message();
                msg.obj = albums;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public List<AlbumModel> getAlbumsFunction() {
        // Builds the album list in one pass: an all-images entry first, then one entry per bucket
        // in the order each is first met, walking from the last row back. With no sort order
        // given, row order is the provider's.
        List<AlbumModel> albums = new ArrayList<AlbumModel>();
        Map<String, AlbumModel> map = new HashMap<String, AlbumModel>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                cursor.moveToLast();
                // The all-images entry takes its cover from the last row before any size check. It
                // starts checked, matching the grid's initial all-images view, and its count is
                // raised for each kept image.
                AlbumModel current = new AlbumModel();
                current.setName("当前照片");
                current.setCount(0);
                current.setRecent(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                current.setCheck(true);
                albums.add(current);
                do {
                    int photoSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    // Images of at least 10240 bytes count toward both the all-images entry and
                    // their own bucket.
                    if (photoSize >= 10240) {
                        current.increaseCount();
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        // The first image met in a bucket creates its entry with count 1 and sets
                        // its cover; later images only raise the count. Rows A, B, A (from the
                        // end) give A a count of 2, B a count of 1, and the all-images entry a
                        // count of 3.
                        if (map.keySet().contains(name)) {
                            map.get(name).increaseCount();

                        } else {
                            AlbumModel album = new AlbumModel();
                            album.setName(name);
                            album.setCount(1);
                            album.setRecent(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                            album.setCheck(false);
                            map.put(name, album);
                            albums.add(album);
                        }
                    }
                } while (cursor.moveToPrevious());
            } else {
                albums = new ArrayList<AlbumModel>();
            }
            cursor.close();
        } else {
            albums = new ArrayList<AlbumModel>();
        }
        return albums;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open album panel first; only a second press leaves the screen.
        if (layout_photo_sel_listview.getVisibility() == View.VISIBLE) {
            hideAlbum();
        } else {
            super.onBackPressed();
        }
    }
}
