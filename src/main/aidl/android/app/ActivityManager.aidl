package android.app;
parcelable ActivityManager.RunningAppProcessInfo;
