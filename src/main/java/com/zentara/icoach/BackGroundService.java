/*
 * Runs as a foreground service that shows an ongoing notification opening AppActivity and plays
 * looping background music. Each start rebuilds the notification, while the music player is
 * created only on the first start; onDestroy removes the notification and releases the player.
 */
package com.zentara.icoach;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import org.cocos2dx.cpp.AppActivity;

public class BackGroundService extends Service {
    Notification notification;
    private Context mContext;
    private MediaPlayer bgmediaPlayer;

    private boolean isrun = true;

    public BackGroundService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Get Service Context
        mContext = this;

        Intent notificationIntent = new Intent(this, AppActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new Notification.Builder(mContext)
                .setSmallIcon(R.mipmap.icon) // 设置状态栏内的小图标
                .setWhen(System.currentTimeMillis()) // 设置时间发生时间
                .setTicker("上课中") // 设置在status bar上显示的提示文字
                .setContentTitle("正在给学员上课") // 设置在下拉status bar后显示的标题
                .setContentText("...") // 设置上下文内容
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)// 点击后不消失
                .build(); // 获取构建好的Notification
        // Id 100 is reused on every start, so a repeated start replaces the notification instead
        // of adding another.
        startForeground(100, notification);

        // The null check stops a repeated onStartCommand from starting a second, overlapping
        // player.
        if (bgmediaPlayer == null) {
            bgmediaPlayer = MediaPlayer.create(this, R.raw.background);
            bgmediaPlayer.setLooping(true);
            bgmediaPlayer.start();
        }

        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onDestroy() {
        isrun = false;
        // Passing true also removes the notification.
        stopForeground(true);

        bgmediaPlayer.release();
        // Cleared so a later start on this instance would create a new player.
        bgmediaPlayer = null;

        super.onDestroy();
    }
}
