/*
 * Reads the gallery class names from a string array, looks up the label the manifest gives each
 * activity, and lists those labels in a plain ListView used as the whole content. The names stay
 * in a field so a tap can map its position back to a class.
 */
package com.mivorio.dev616791.app781443;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: lists the galleries that activity_000_classes names, by their titles, and
 * opens the one tapped.
 */
public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private String[] classNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classNames = getResources().getStringArray(R.array.activity_000_classes);
        PackageManager packageManager = getPackageManager();
        List<CharSequence> titles = new ArrayList<>();
        for (String className : classNames) {
            // The explicit component is resolved and its label loaded, so the titles come in the
            // same order as classNames.
            titles.add(packageManager.resolveActivity(new Intent().setClassName(this, className), 0).loadLabel(packageManager));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes classNames directly; for example, position 3 starts the fourth class in
        // the array.
        ActivityLauncher.start(this, new Intent().setClassName(this, classNames[position]));
    }
}
