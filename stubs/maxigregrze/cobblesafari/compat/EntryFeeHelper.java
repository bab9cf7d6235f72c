// Stand-in for CobbleSafari's EntryFeeHelper: only the fee type the refund mixin's signature names.
package maxigregrze.cobblesafari.compat;

public final class EntryFeeHelper {
    private EntryFeeHelper() {
    }

    public enum FeeType {
    }
}
