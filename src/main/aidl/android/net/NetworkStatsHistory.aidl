package android.net;
parcelable NetworkStatsHistory;
