// Stand-in for Mixin's CallbackInfo: handed to an @Inject handler, which may cancel the rest of the target method.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    /**
     * Never checks cancellable, unlike Mixin, which throws on non-cancellable injections.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
