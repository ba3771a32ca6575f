package com.obtezo.zuoyeshenqi.afanti.activity;

/**
 * The 1-to-1 live whiteboard session with one teacher ("connectInfo" extra). Connecting, the
 * working board, voice and ending are all those of WhiteBoardBaseActivity.
 */
public class WhiteBoardActivity extends WhiteBoardBaseActivity {
}
