/*
 * Lists saved videos for SavedVideoActivity, showing each item's bitmap and name from the
 * ItemVideoFolder list it was given. Tapping a row opens VideoPlayerActivity with the item's data
 * path. The delete icon removes the file, asks the media scanner to rescan its path, and drops the
 * item from the list.
 */
package org.rentalor.allvideodownloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class VideoFolderAdapter extends BaseAdapter {
    public static final int ID_SHARE = 2;
    public static final int ID_DELETE = 3;
    private Context context;
    /**
     * Held by reference, so removals in the delete handler also change the caller's list.
     */
    private ArrayList<ItemVideoFolder> arrayList;
    SavedVideoActivity mainActivity;

    /**
     * Caches a row's views in the row's tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView deleteImage;
        ImageView img;
        RelativeLayout itemLayout;
        TextView name;
    }


    public VideoFolderAdapter(SavedVideoActivity mainActivity, Context context, ArrayList<ItemVideoFolder> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        this.mainActivity=mainActivity;
    }


    /**
     * A null list is shown as empty.
     */
    public int getCount() {
        if (this.arrayList != null) {
            return this.arrayList.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (this.arrayList != null) {
            return this.arrayList.get(position);
        }
        return null;
    }


    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_video_folder_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.layout_video_item);
            viewHolder.img = (ImageView) view.findViewById(R.id.fileManagerFileTypeImage);
            viewHolder.name = (TextView) view.findViewById(R.id.fileManagerFileName);
            viewHolder.deleteImage = (ImageView) view.findViewById(R.id.delete_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.img.setImageBitmap(this.arrayList.get(position).getBitmap());
        viewHolder.name.setText(this.arrayList.get(position).getName());
        // The row's position is stored on the delete icon so that the handler reads the current
        // index, even for a recycled row.
        viewHolder.deleteImage.setTag(position);
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(VideoFolderAdapter.this.mainActivity, VideoPlayerActivity.class);
                intent.putExtra("video_url", VideoFolderAdapter.this.arrayList.get(position).getData());
                VideoFolderAdapter.this.mainActivity.startActivity(intent);
            }
        });
        viewHolder.deleteImage.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                int index = (Integer)view.getTag();
                File file = new File(arrayList.get(index).getData());
                // Stops only when the delete failed and the file is still there, so a file already
                // gone from disk still has its item removed. Example: for a file deleted
                // elsewhere, delete() returns false and exists() returns false, so the list entry
                // is dropped.
                if (!file.delete() && file.exists()) {
                    return;
                }
                // Rescans the path so that the media library drops the deleted file.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                arrayList.remove(index);
                // Redraws the list so that positions and delete tags are rebuilt for the shortened
                // list.
                VideoFolderAdapter.this.notifyDataSetChanged();
            }
        });
        return view;
    }


}
