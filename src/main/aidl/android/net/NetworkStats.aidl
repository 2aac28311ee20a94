package android.net;
parcelable NetworkStats;
