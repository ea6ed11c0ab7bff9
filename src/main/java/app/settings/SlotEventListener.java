package app.settings;

/**
 * Receives every event of a provisioned slot after the controller has updated its own state.
 */
public interface SlotEventListener
{
   /**
    * Listen for all events from a account
    *
    * @param slotIndex Index of the sim slot
    * @param eventId   Id of the event
    * @param payload   New data associated with this slot and event
    */
   void onSlotEvent(int slotIndex, int eventId, Object payload);
}
