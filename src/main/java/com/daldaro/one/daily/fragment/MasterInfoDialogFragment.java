/*
 * Shows a full-screen dialog with a master's image, name, category and description, all taken from
 * the arguments, plus an OK button that dismisses it. onAttach stores the context so onCreateView
 * can load the description font from assets.
 */
package com.daldaro.one.daily.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.daldaro.one.daily.R;

public class MasterInfoDialogFragment extends DialogFragment {
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the full-screen theme
        // to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_info_layout, container, false);
        ImageView masterImage = view.findViewById(R.id.masterImageInfo);
        TextView masterName = view.findViewById(R.id.masterNameInfo);
        TextView masterCate = view.findViewById(R.id.masterCateName);
        TextView masterAbout = view.findViewById(R.id.txt_aboutMaster);
        Button btnOk = view.findViewById(R.id.btn_ok);

        Bundle bundle = this.getArguments();
        // Without arguments, the views keep their layout defaults and the custom font isn't
        // applied.
        if (bundle != null) {
            byte[] masterImageByte = bundle.getByteArray("masterImageInfo");
            // Missing image bytes fall back to the app icon; bytes that don't decode give a null
            // bitmap and an empty image.
            if (masterImageByte != null) {
                Bitmap masterImageBmp = BitmapFactory.decodeByteArray(masterImageByte, 0, masterImageByte.length);
                masterImage.setImageBitmap(masterImageBmp);
            } else {
                masterImage.setImageResource(R.mipmap.app_icon);
            }
            masterName.setText(bundle.getString("masterNameInfo"));
            masterCate.setText(bundle.getString("masterCateInfo"));
            masterAbout.setText(bundle.getString("masterAboutInfo"));
            // The font is loaded on each view creation, using the context stored in onAttach,
            // which runs before onCreateView.
            Typeface varelaroundregular = Typeface.createFromAsset(context.getAssets(), "fonts/varelaroundregular.ttf");
            masterAbout.setTypeface(varelaroundregular);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
