package com.apps.bon.parkingremember;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Home screen: takes the photo of a new parking or opens the list.
 */
public class MainActivity extends BaseActivity {
    private static final int REQUEST_TAKE_PHOTO = 1;
    private String mPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnNewParking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera app writes the photo to this file.
                String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
                mPhotoPath = photo.getAbsolutePath();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }
        });

        findViewById(R.id.btnViewParking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ViewParking.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_TAKE_PHOTO == requestCode && RESULT_OK == resultCode) {
            Intent intent = new Intent(this, EditParking.class);
            intent.putExtra("fileUri", mPhotoPath);
            startActivity(intent);
        }
    }
}
