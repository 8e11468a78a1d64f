/*
 * Reads every video row from MediaStore newest first. Rows at least minSize bytes long go into two
 * parallel lists, paths and names, which the grid adapter reads by position. The chosen paths live
 * in selected, which a grid tap toggles. After each change, updateDone refreshes the button and
 * notifyDataSetChanged redraws every checkbox from selected.
 */
package video.crop.create.MultiSelectGalleryDemo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import video.crop.create.R;

/**
 * Lists the phone's videos (newest first) of at least "selector_min_image_size" bytes and lets the
 * user pick up to "selector_max_image_number" of them, starting from
 * "selector_initial_selected_list". Done returns RESULT_OK with the chosen paths under
 * "selector_results"; Back returns RESULT_CANCELED.
 */
public class ImagesSelectorActivity extends Activity {

    /**
     * paths.get(i) and names.get(i) always belong to the same video, because both are added
     * together for each row that passes the size check.
     */
    ArrayList<String> paths = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    /**
     * Initial paths are added without checking that they appear in the grid. A preselected path
     * filtered out by size still counts toward maxNumber and is still returned by Done.
     */
    ArrayList<String> selected = new ArrayList<>();
    int maxNumber;
    Button done;
    VideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_selector);

        Intent intent = getIntent();
        // Without the extras, the limit is one video and a minimum size of 0 keeps every row.
        maxNumber = intent.getIntExtra("selector_max_image_number", 1);
        int minSize = intent.getIntExtra("selector_min_image_size", 0);
        ArrayList<String> initial = intent.getStringArrayListExtra("selector_initial_selected_list");
        if (initial != null) {
            selected.addAll(initial);
        }

        String[] projection = new String[]{"_data", "_display_name", "_size", "date_added"};
        // When the query returns null, both lists stay empty and the grid shows its empty view.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Example: with minSize 1000, a 999-byte video is skipped and a 1000-byte one is
                // listed.
                if (cursor.getLong(cursor.getColumnIndexOrThrow("_size")) >= minSize) {
                    paths.add(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                    names.add(cursor.getString(cursor.getColumnIndexOrThrow("_display_name")));
                }
            }
            cursor.close();
        }

        done = findViewById(R.id.selector_done);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent result = new Intent();
                result.putStringArrayListExtra("selector_results", selected);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        // This must run after done is assigned. Running it here gives the initial selections their
        // count and an enabled button from the start.
        updateDone();

        GridView grid = findViewById(R.id.selector_grid);
        grid.setEmptyView(findViewById(R.id.selector_empty));
        adapter = new VideoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // A tap on an already chosen video always removes it, even when the limit is
                // reached.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxNumber) {
                    Toast.makeText(ImagesSelectorActivity.this, "You can select up to " + maxNumber + " video(s)", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selected.add(path);
                }
                updateDone();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Done is enabled only while something is chosen, so the result list is never empty.
     */
    void updateDone() {
        done.setEnabled(selected.size() > 0);
        done.setText("Done (" + selected.size() + "/" + maxNumber + ")");
    }

    @Override
    public void onBackPressed() {
        // No result intent is attached, so the caller gets no "selector_results" on cancel.
        setResult(RESULT_CANCELED);
        finish();
    }

    class VideoAdapter extends BaseAdapter {

        public int getCount() {
            return paths.size();
        }

        public Object getItem(int position) {
            return paths.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled. Thumb, name and checkbox are all set on every call, so a reused row
         * never keeps another video's state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(ImagesSelectorActivity.this).inflate(R.layout.item_video_selector, parent, false);
            }
            Glide.with(ImagesSelectorActivity.this).load(paths.get(position)).centerCrop().into((ImageView) row.findViewById(R.id.selector_thumb));
            ((TextView) row.findViewById(R.id.selector_name)).setText(names.get(position));
            ((CheckBox) row.findViewById(R.id.selector_check)).setChecked(selected.contains(paths.get(position)));
            return row;
        }
    }
}
