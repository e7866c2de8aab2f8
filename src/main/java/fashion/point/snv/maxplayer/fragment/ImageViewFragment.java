/*
 * Shows one image, whose file path comes from the constructor, in a SubsamplingScaleImageView,
 * which lets the user zoom and pan. The path is handed to ImageSource.uri each time the view is
 * created, so every new view loads the same file again.
 */
package fashion.point.snv.maxplayer.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import fashion.point.snv.maxplayer.R;

@SuppressLint("ValidFragment")
public class ImageViewFragment extends Fragment {
    String imagePath;

    public ImageViewFragment(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_image, container, false);
        SubsamplingScaleImageView scaleImageView = view.findViewById(R.id.wtsupViewImage);
        scaleImageView.setImage(ImageSource.uri(imagePath));
        return view;
    }
}
