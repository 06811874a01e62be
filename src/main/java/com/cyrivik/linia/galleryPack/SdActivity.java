/*
 * afterViewInit scans the folder, builds an ImageItem for each file and hands them to AdapterCore
 * with a single view type. The empty message is shown only when no image was found.
 */
package com.cyrivik.linia.galleryPack;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.ActivityCore;
import com.cyrivik.linia.core.AdapterCore;
import com.cyrivik.linia.core.Item;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The saved images: the JPEGs that SaveImage writes under Pictures/img, newest first.
 */
@EActivity(R.layout.sd_activity)
public class SdActivity extends ActivityCore {

    @ViewById
    ListView listView;
    @ViewById
    TextView textView;

    @Override
    @AfterViews
    protected void afterViewInit() {
        super.afterViewInit();
        List<Item> items = new ArrayList<>();
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "img");
        // listFiles returns null when the folder does not exist or cannot be read, which leaves
        // the list empty; the match on ".jpg" is case sensitive, so a.JPG is skipped.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        if (files != null) {
            // Sorts descending by modification time: for files stamped 100 and 200,
            // Long.compare(200, 100) is greater than 0, so the 200 one comes first.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) items.add(new ImageItem(file));
        }
        textView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new AdapterCore(getLayoutInflater(), items, 1));
    }

    private static class ImageItem implements Item {
        private final File file;

        ImageItem(File file) {
            this.file = file;
        }

        @Override
        public int getType() {
            // Matches the view type count of 1 passed to AdapterCore.
            return 0;
        }

        @Override
        public View getView(View convertView, ViewGroup parent, LayoutInflater inflater) {
            // All rows share one type, so any recycled view already has the sd_slot layout.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.sd_slot, parent, false);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height: a 4000x3000 photo gives a 1000x750
            // bitmap, sixteen times fewer pixels.
            options.inSampleSize = 4;
            ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
            ((TextView) view.findViewById(R.id.textView)).setText(file.getName());
            return view;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }
}
