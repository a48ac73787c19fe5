// Stand-in of Forge 47's event bus (not available here): calls each registered handler whose
// parameter the event is an instance of, in order of registration, skipping the rest once cancelled.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Handler(Object target, Method method, Class<?> type) {}

    private final List<Handler> handlers = new ArrayList<>();

    @Override
    public void register(Object target) {
        for (Method m : target.getClass().getMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && m.getParameterCount() == 1) handlers.add(new Handler(target, m, m.getParameterTypes()[0]));
        }
    }

    @Override
    public boolean post(Event event) {
        for (Handler h : List.copyOf(handlers)) {
            // This stub stops at cancellation, while Forge still calls receiveCanceled handlers
            // and orders handlers by priority.
            if (event.isCanceled()) break;
            if (!h.type.isInstance(event)) continue;
            try {
                h.method.invoke(h.target, event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
