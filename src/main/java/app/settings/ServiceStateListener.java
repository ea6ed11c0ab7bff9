package app.settings;

public interface ServiceStateListener
{
   void onInactive();

   void onActive();

   // Called after a slot has been reset

   void onRefresh();
}
