package android.app;
parcelable AppOpsManager.PackageOps;
