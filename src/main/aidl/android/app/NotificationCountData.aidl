package android.app;
parcelable NotificationCountData;
