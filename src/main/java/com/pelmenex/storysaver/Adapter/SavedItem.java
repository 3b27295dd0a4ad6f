/*
 * Shows saved media files as rows of rounded thumbnails, marking each row as video or image by
 * whether its path ends in ".mp4". Tapping a thumbnail opens a popup that loops the video or shows
 * the full image. Video thumbnails are made with ThumbnailUtils at MICRO_KIND size; other files go
 * straight to Glide.
 */
package com.pelmenex.storysaver.Adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pelmenex.storysaver.R;

import java.io.File;
import java.util.ArrayList;

public class SavedItem extends RecyclerView.Adapter<SavedItem.FileHolder> {

    Context context;
    /**
     * Held by reference; rows follow the list's order.
     */
    private ArrayList<File> filesList;
    /**
     * Popup video view kept as a field so the prepared listener can start it; each tap replaces
     * it.
     */
    VideoView videoView;


    public SavedItem(ArrayList<File> filesList, Context context) {

        this.filesList = filesList;
        this.context=context;
        // Ids are row positions, as getItemId returns them.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.save_item_row, parent, false);

        return new SavedItem.FileHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull SavedItem.FileHolder holder, final int position) {

        final File file = filesList.get(position);

        // The suffix check is case-sensitive, so "clip.MP4" takes the image branch.
        if (file.getAbsolutePath().endsWith(".mp4")) {
            holder.video_ic.setVisibility(View.VISIBLE);
            holder.image_icon.setVisibility(View.GONE);
            final RequestOptions requestOptions = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(10));

            // The thumbnail bitmap is decoded during the bind, then Glide applies center-crop and
            // a 10 px corner radius.
            Glide.with(context).load(ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND)).apply(requestOptions).into(holder.imageView);

        } else {
            holder.video_ic.setVisibility(View.GONE);
            holder.image_icon.setVisibility(View.VISIBLE);
            final RequestOptions requestOptions = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(10));
            // Images load from the file itself with the same crop and corner radius as videos.
            Glide.with(context).load(file.getAbsoluteFile()).apply(requestOptions).into(holder.imageView);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View dialogView = layoutInflater.inflate(R.layout.show_saved_row, null);
                dialogView.setBackgroundResource(R.color.colorPrimary);

                ImageView imageView = dialogView.findViewById(R.id.dialog_imageview);
                videoView = dialogView.findViewById(R.id.video_view);


                // Same ".mp4" test as the bind, so the popup picks the matching view.
                if (filesList.get(position).getAbsolutePath().endsWith(".mp4")) {
                    videoView.setVisibility(View.VISIBLE);
                    Uri uri = Uri.parse(filesList.get(position).getAbsolutePath());

                    videoView.setVideoURI(uri);
                    // Puts the video surface above the dialog window so it is not hidden behind
                    // it.
                    videoView.setZOrderOnTop(true);

                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // Looping is set and playback started only once the player is
                            // prepared.
                            mediaPlayer.setLooping(true);
                            videoView.start();
                        }
                    });

                } else {
                    imageView.setVisibility(View.VISIBLE);
                    // Loaded without transforms, so the full image shows uncropped.
                    Glide.with(context).load(filesList.get(position).getAbsoluteFile()).into(imageView);

                }
                builder.setView(dialogView);
                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {

        return filesList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class FileHolder extends RecyclerView.ViewHolder {

        ImageView imageView,video_ic,image_icon;
        ProgressBar progressBar;

        public FileHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageview);

            progressBar = itemView.findViewById(R.id.story_progress_bar);
            video_ic = itemView.findViewById(R.id.video_icon);
            image_icon = itemView.findViewById(R.id.img_icon);

        }
    }

}
