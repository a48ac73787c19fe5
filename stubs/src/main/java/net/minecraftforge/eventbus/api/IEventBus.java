// Stand-in of Forge 47's event bus (not available here).
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    // register: every @SubscribeEvent method of the object handles events of its parameter's type
    void register(Object target);

    // post: hands the event to its handlers; true if it was cancelled
    boolean post(Event event);
}
