/*
 * Shows a swipeable gallery of local photos and lets the user copy the current photo into a folder
 * on external storage. onCreate reads a JSON object from the photo_wall extra, splits its entries
 * into photo paths and their descriptions, gives both lists to ViewPagerAdapter and then opens the
 * page named by the index entry. The save button asks the adapter for the path at the pager's
 * current position, copies that file under a timestamp name, registers the copy with MediaStore
 * and asks the media scanner to index it.
 */
package com.github.chrisbanes.photoview.wall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.adapter.JavaBridge;
import com.zentara.icoach.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends Activity {

    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        this.setContentView(R.layout.activity_view_pager);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        Button saveImage = (Button) findViewById(R.id.saveImage);
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the pager is empty or the position is out of range, in which case the
                // click does nothing.
                String currentPhoto = mViewPagerAdapter.getCurrentPhoto(mViewPager.getCurrentItem());
                if (currentPhoto != null) {
                    File from = new File(currentPhoto);
                    // The folder is named by JavaBridge.getAppPackageName(); mkdir creates only
                    // this last level, not missing parents.
                    File destDir = new File(Environment.getExternalStorageDirectory(), JavaBridge.getAppPackageName());
                    if (!destDir.exists()) destDir.mkdir();

                    String fileName = from.getName();
                    int dotIndex = fileName.lastIndexOf(".");
                    // The extension with its dot: "a.jpg" gives ".jpg" and a name without a dot
                    // gives "".
                    String extension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";

                    // The timestamp keeps repeated saves of one photo apart: a.jpg saved at
                    // 1234567890123 ms becomes 1234567890123.jpg.
                    String newFileName = "" + System.currentTimeMillis() + extension;
                    File to = new File(destDir, newFileName);

                    // Copies in 1024-byte chunks; both streams close on exit, and any failure
                    // shows the failure toast and returns before the gallery insert.
                    try (InputStream input = new FileInputStream(from);
                         OutputStream output = new FileOutputStream(to)) {
                        byte bt[] = new byte[1024];
                        int c;
                        while ((c = input.read(bt)) > 0) {
                            output.write(bt, 0, c);
                        }
                    } catch (Exception ex) {
                        Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        // Adds the copy to the system image gallery; a FileNotFoundException is
                        // only printed, and the success toast still follows.
                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(), to.getAbsolutePath(), newFileName, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Asks the media scanner to index the copied file so it shows up in media
                    // listings.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_LONG).show();
                }
            }
        });

        mViewPagerAdapter = new ViewPagerAdapter();
        int currentItem = 0;

        ArrayList<String> photoArray = new ArrayList<>();
        ArrayList<String> descArray = new ArrayList<>();

        String photoWall = this.getIntent().getExtras().getString("photo_wall");
        try {
            // keys are photo paths mapped to descriptions; "index" holds the initially shown page
            JSONObject json = new JSONObject(photoWall);
            @SuppressWarnings("unchecked")
            Iterator<String> keys = json.keys();
            // Pages follow the order keys() yields, which sets each photo's position and so what
            // the index value points to.
            while(keys.hasNext()) {
                String photoUrl = keys.next();
                if (photoUrl != null && photoUrl.equals("index")) {
                    currentItem = Integer.parseInt(json.getString(photoUrl));
                } else {
                    // Path and description are added together so both lists keep one index per
                    // photo.
                    photoArray.add(photoUrl);
                    descArray.add(json.getString(photoUrl));
                }
            }
        } catch (JSONException e) {
            // Pairs added before the error stay in both lists and are still shown; currentItem
            // stays 0 unless index was read first.
            e.printStackTrace();
        }

        // The lists are filled before setAdapter because setAdapterInfo does not notify the pager
        // of changes.
        mViewPagerAdapter.setAdapterInfo(photoArray, descArray);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Comes after setAdapter so the pager has pages to select.
        mViewPager.setCurrentItem(currentItem);
    }

    /**
     * Keeps two parallel lists, photo path and description, at matching indexes; each page is a
     * new PhotoView built from the path.
     */
    static class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<String> photoArray;
        private ArrayList<String> descArray;

        public ViewPagerAdapter() {
            photoArray = new ArrayList<String>();
            descArray = new ArrayList<String>();
        }

        public String getCurrentPhoto(int index) {
            // The bounds check makes -1 or an index past the end return null rather than throw.
            return index > -1 && index < photoArray.size() ? photoArray.get(index) : null;
        }

        public void setAdapterInfo(ArrayList<String> photo, ArrayList<String> desc) {
            // Appends to any earlier data rather than replacing it.
            photoArray.addAll(photo);
            descArray.addAll(desc);
        }

        @Override
        public int getCount() {
            return photoArray.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each call builds a fresh view, and the returned view is the key the pager later
            // hands to destroyItem and isViewFromObject.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setImageURI(Uri.parse(photoArray.get(position)));

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Description at the same index as the photo on that page.
            return descArray.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity is the match.
            return view == object;
        }

    }
}
