package android.net;
parcelable NetworkPolicy;
