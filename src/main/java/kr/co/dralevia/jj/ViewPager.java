/*
 * A Fragment that shows one image page and, on tap, opens ContentVideoViewPlayer with the stored
 * links. The four strings travel through the arguments Bundle, so onCreate restores them whether
 * the fragment was built with the five-argument constructor or recreated by the framework.
 * onCreateView inflates the page, passes the image string to DownloadImage together with the
 * ImageView, and sets the tap handler.
 */
package kr.co.dralevia.jj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewPager extends Fragment {

    Intent intent;

    //생성자 인자변수
    String url = null;
    String url2 = null;
    String type = null;
    String image = null;
    /**
     * Set only by the five-argument constructor and not put in the Bundle, so a recreated fragment
     * holds null here.
     */
    AppCompatActivity activity = null;

    /**
     * The framework recreates fragments through this no-argument constructor; onCreate then takes
     * the values back from the arguments. Made directly, it is an empty page.
     */
    public ViewPager() {

    }
    /**
     * Values are also kept in the arguments Bundle, so they outlive a recreated fragment.
     */
    @SuppressLint("ValidFragment")
    public ViewPager(String url, String url2, String type, String image, AppCompatActivity activity) {
        this.url = url;
        this.url2 = url2;
        this.type = type;
        this.image = image;
        this.activity = activity;
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("url2", url2);
        args.putString("type", type);
        args.putString("image", image);
        setArguments(args);
    }

    //프로그램 실행
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the empty constructor has no arguments, so all four fields stay
        // null.
        if (getArguments() != null) {
            url = getArguments().getString("url");
            url2 = getArguments().getString("url2");
            type = getArguments().getString("type");
            image = getArguments().getString("image");
        }


    }

    //Fragment 보여주기
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.viewpager, container, false);

        //변수 설정
        final LinearLayout layout = (LinearLayout)linearLayout.findViewById(R.id.background);
        // The ImageView both receives the downloaded picture and acts as the tap target for the
        // whole page.
        final ImageView imageView = (ImageView)linearLayout.findViewById(R.id.imageView);


        //화면이미지 표시
        new DownloadImage(imageView).execute(image);

        //클릭 이벤트 처리
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //클릭이벤트 처리
                if (url == null) return;
                // Reached only when url is set, though url2 may still be null. Here "strNo" is
                // always "v" and "strRtsp" is the string "false".
                Intent intent = new Intent(getActivity().getApplication(),ContentVideoViewPlayer.class);
                intent.putExtra("strLink",url);
                intent.putExtra("strLink2",url2);
                intent.putExtra("strNo","v");
                intent.putExtra("strRtsp", "false");
                startActivity(intent);
            }
        });

        return linearLayout;
    }


}
