package android.net;
parcelable NetworkTemplate;
