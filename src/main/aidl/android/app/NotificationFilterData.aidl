package android.app;
parcelable NotificationFilterData;
