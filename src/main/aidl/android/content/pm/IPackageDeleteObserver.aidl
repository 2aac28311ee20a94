package android.content.pm;
interface IPackageDeleteObserver {}
