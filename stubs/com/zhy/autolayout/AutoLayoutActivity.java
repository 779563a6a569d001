/*
 * Stand-in for the AutoLayout library's activity base (not served by the registry). The library
 * scales px sizes of layouts to the screen; this app's layouts use dp, so the stand-in is a plain
 * AppCompatActivity.
 */
package com.zhy.autolayout;

import androidx.appcompat.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
