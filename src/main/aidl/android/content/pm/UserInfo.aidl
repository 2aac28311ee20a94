package android.content.pm;
parcelable UserInfo;
