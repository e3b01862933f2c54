/*
 * Asset file names of four system sounds; ClickAudioListener and DownloadAudioTips pass two of
 * them to VTAudioCtrl.playSysAudio.
 */
package com.belroro.huiben.constant;

/**
 * System sounds: asset file names played by VTAudioCtrl.playSysAudio.
 */
public class SysAudioConstant {
    public static final String SYS_STARTUP_UPDATE_START = "sys_startup_update_start.mp3";
    public static final String SYS_STARTUP_UPDATE_DOWNLOADFAILED = "sys_startup_update_downloadfailed.mp3";
    public static final String SYS_STARTUP_UPDATE_DOWNLOADING = "sys_startup_update_downloading.mp3";
    public static final String SYS_BTN_EF_CLICK = "sys_btn_ef_click.mp3";
}
