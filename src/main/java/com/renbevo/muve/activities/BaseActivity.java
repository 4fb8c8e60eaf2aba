package com.renbevo.muve.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's AppCompat activities. It adds no behaviour.
 */
public class BaseActivity extends AppCompatActivity {
}
