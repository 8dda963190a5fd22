/*
 * Gates entry into the Unity game behind a coin balance held by the AppConnect offer service.
 * onCreate checks connectivity once, fetches a remote on/off switch into opened and builds the
 * activation dialog; tapping the main view either launches UnityPlayerActivity or shows that
 * dialog. On each resume with network and the switch on, spendPoints charges a daily fee and asks
 * for the balance. The reply arrives through getUpdatePoints, which stores it in downPoint and
 * either launches the game or posts message 1 to handler for a progress dialog. The back key
 * always goes through a confirmation dialog.
 */
package com.sysario.cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.mt.httpservice.ConfigLoader;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZzzmainActivity extends Activity implements UpdatePointsNotifier {

    private static String TAG = "AppX_Interstitial";
    private SimpleDateFormat format;
    private AlertDialog jihuo;

    /**
     * Last positive balance reported by getUpdatePoints; it stays 0 until a report arrives, so
     * early taps see fewer than 100.
     */
    private int downPoint;
    private Handler handler;
    /**
     * True only when the remote config reads "open"; it enables daily charging and the activation
     * gate.
     */
    private boolean opened;
    private boolean flag;
    /**
     * Read once in onCreate; jihuo and handler are built only when it is true, so later code that
     * needs them runs only on that path.
     */
    private boolean internetFlag;

    public ZzzmainActivity() {
        format = new SimpleDateFormat("yyyy-MM-dd");
        opened = false;
    }

    /**
     * The positive button closes the dialog and opens the offer wall where coins are earned.
     */
    private void buildActivationDialog() {
        Builder builder = new Builder(this);
        builder.setMessage("尊敬的用户 ,本游戏需要免费下载应用以获得100个金币才能继续游戏。");
        builder.setTitle("[请先激活游戏]");
        builder.setPositiveButton("免费激活", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppConnect.getInstance(ZzzmainActivity.this).showAppOffers(
                        ZzzmainActivity.this);
            }
        });
        jihuo = builder.create();
    }

    private void initActivationDialog() {
        buildActivationDialog();
    }

    @Override
    public void getUpdatePoints(String currencyName, int pointTotal) {
        // A balance of 0 is ignored, leaving downPoint unchanged; 100 or more goes straight to the
        // game.
        if (pointTotal > 0) {
            downPoint = pointTotal;
            if (downPoint < 100) {
                // Posting to handler shows the progress dialog on the thread that created handler
                // rather than on the caller's thread.
                handler.sendEmptyMessage(1);
            }else {
                Intent intent = new Intent(this, UnityPlayerActivity.class);
                this.startActivity(intent);
                this.finish();
            }
        }
    }

    @Override
    public void getUpdatePointsFailed(String error) {
    }

    public boolean haveInternet() {
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return (info != null && info.isConnected());
        } catch (Exception e) {
            return false;
        }
    }

    // Deducts 7 points for every full day since the last recorded visit.
    private void spendPoints() {
        // The balance comes back through getUpdatePoints, since this activity is passed as the
        // notifier.
        AppConnect.getInstance(this).getPoints(this);
        SharedPreferences sp = getSharedPreferences("score", MODE_PRIVATE);
        java.util.Date nowDate = new java.util.Date();
        String today = format.format(nowDate);
        String lastTime = sp.getString("LastTime", null);
        if (lastTime == null) {
            Editor edit = sp.edit();
            edit.putString("LastTime", today);
            edit.commit();
        } else {
            try {
                java.util.Date lastDate = format.parse(lastTime);
                long diff = nowDate.getTime() - lastDate.getTime();
                // LastTime holds only the date, so it parses as that day's midnight; two days
                // later at 10:00 the diff is 2 days 10 hours, days is 2 and 14 points are spent.
                // On the same day days is 0 and nothing is written.
                long days = diff / (1000 * 60 * 60 * 24);
                if (days > 0) {
                    AppConnect.getInstance(this).spendPoints((int) (7 * days), this);
                    Editor edit = sp.edit();
                    edit.putString("LastTime", today);
                    edit.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定离开吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new OnClickListener() {
            public void onClick(
                    DialogInterface dialog, int which) {
                dialog.dismiss();
                ZzzmainActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消",
                new OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zzzmain);
        internetFlag = haveInternet();
        View view2 = findViewById(R.id.main2);
        flag = false;
        view2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String upday = "20151023";
                String pattern = "yyyyMMdd";
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                String nday = sdf.format(new java.util.Date());
                // Subtracts the integer forms of today's yyyyMMdd string and a fixed one; a number
                // format error here is not caught.
                int daycha = Integer.parseInt(nday) - Integer.parseInt(upday);
                if (internetFlag) {
                    // With network the gate opens the game only at 100 or more coins, or when
                    // daycha is at most 15 and the switch is off.
                    if (downPoint < 100 && daycha > 15) {
                        jihuo.show();
                    } else if (downPoint < 100 && opened) {
                        jihuo.show();
                    } else {
                        Intent intent = new Intent(ZzzmainActivity.this,
                                UnityPlayerActivity.class);
                        ZzzmainActivity.this.startActivity(intent);
                        ZzzmainActivity.this.finish();
                    }
                } else {
                    Intent intent = new Intent(ZzzmainActivity.this,
                            UnityPlayerActivity.class);
                    ZzzmainActivity.this.startActivity(intent);
                    ZzzmainActivity.this.finish();
                }
            }
        });
        if (internetFlag) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        // For example downPoint 30 gives needPoint 70.
                        int needPoint = 100 - downPoint;
                        String info = "您已经获得" + downPoint + "金币,"
                                + "您还需要获得" + needPoint + "金币," + "继续加油!";
                        AlertDialog.Builder builder = new Builder(
                                ZzzmainActivity.this);
                        builder.setMessage(info);
                        builder.setTitle("提示");
                        builder.setPositiveButton("继续", new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                AppConnect.getInstance(ZzzmainActivity.this)
                                        .showAppOffers(ZzzmainActivity.this);
                            }
                        });
                        builder.create().show();
                    }
                }
            };
            AppConnect.getInstance(this);
            AppConnect.getInstance(this).setCrashReport(false);
            try {
                // Any exception leaves the switch off; only a non-null value equal to "open"
                // ignoring case turns it on.
                String openOffer = ConfigLoader
                        .getConfig("http://config.example/offer.txt?responseContentDisposition=attachment");
                if (openOffer != null && "open".equalsIgnoreCase(openOffer)) {
                    opened = true;
                }
            } catch (Exception e) {
                opened = false;
            }
            initActivationDialog();
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so every return to this screen with network and the switch
        // on may charge again and refresh the balance.
        if (haveInternet()) {
            if (opened) {
                spendPoints();
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (haveInternet()) {
            // The AppConnect instance is closed only when network is available at destruction.
            AppConnect.getInstance(this).close();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is intercepted; key repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
