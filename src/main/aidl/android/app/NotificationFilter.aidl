package android.app;
parcelable NotificationFilter;
