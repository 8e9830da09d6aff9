/*
 * Turns each media item into a list row with a thumbnail, title, date and a "new" marker. The
 * constructor initializes the shared Universal Image Loader instance, and getView asks it to load
 * each item's image URL into the row, cached on disk.
 */
package kr.co.dralevia.jj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MediaListViewAdapter extends ArrayAdapter<DataCenter> {

    private LayoutInflater inflater;
    private int resourceId = 0;
    private ImageLoader imageLoader;

    public MediaListViewAdapter(Context context, int resource, List<DataCenter> media) {
        // Passes 0 as the layout because getView inflates resourceId itself and never uses the
        // base class's view building.
        super(context, 0, media);
        // 유니버스얼 이미지로더 구현부
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getContext());
        ImageLoader.getInstance().init(config);

        resourceId = resource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call instead of reusing convertView, so no view state
        // carries over from another item.
        convertView = inflater.inflate(resourceId, parent, false);

        ImageView imageViewImage = (ImageView) convertView.findViewById(R.id.media_image);
        ImageView imageViewNew = (ImageView) convertView.findViewById(R.id.media_new);

        TextView textTitle = (TextView) convertView.findViewById(R.id.media_title);
        TextView textDate = (TextView) convertView.findViewById(R.id.media_date);

        DataCenter media = getItem(position);
        // 이미지 디스크 캐싱
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .build();
        imageLoader.displayImage(media.getImage(), imageViewImage, options);

        textTitle.setText(media.getTitle());
        textDate.setText(media.getDate());

        // The marker shows only when getNnew() is "1"; any other value hides it. INVISIBLE keeps
        // its space in the row layout.
        if (!media.getNnew().equals("1")) {

            imageViewNew.setVisibility(View.INVISIBLE);

        }

        return convertView;
    }
}
