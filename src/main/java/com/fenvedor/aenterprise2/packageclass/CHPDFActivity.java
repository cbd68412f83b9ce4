/*
 * Shows one PDF file, whose path arrives in the launching Intent's filePath extra, starting at
 * page index 0, and closes the screen when the back button is tapped.
 */
package com.fenvedor.aenterprise2.packageclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.github.barteksc.pdfviewer.PDFView;
import com.fenvedor.aenterprise2.R;

import java.io.File;

public class CHPDFActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_activity);
        Intent lastIntent = getIntent();
        String filePath = lastIntent.getStringExtra("filePath");

        // The filePath extra must be present, because a missing extra yields null and the File
        // constructor throws NullPointerException.
        File f = new File(filePath);
        PDFView pdfView = findViewById(R.id.pdfview);
        pdfView.fromFile(f)
                .defaultPage(0)
                .load();

        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
