package net.alrinix.crcore.command;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.alrinix.crcore.currency.CurrencyType;

/**
 * The payment a player has asked for with /pay and not yet confirmed. A new /pay replaces the
 * previous draft.
 */
public final class PayDraftService {
    /**
     * Keyed by payer, so each payer holds at most one draft, and put replaces any earlier one.
     */
    private static final Map<UUID, Draft> DRAFTS = new ConcurrentHashMap<>();

    public record Draft(UUID recipientId, String recipientName, CurrencyType currency, long amount, String confirmId) {
    }

    private PayDraftService() {
    }

    public static void put(UUID payerId, Draft draft) {
        DRAFTS.put(payerId, draft);
    }

    /** Removes and returns the payer's draft if it belongs to this confirmation, else null. */
    public static Draft take(UUID payerId, String confirmId) {
        Draft draft = DRAFTS.get(payerId);
        // A confirmId from a replaced draft no longer matches, so confirming an older prompt gets
        // null.
        if (draft == null || !draft.confirmId().equals(confirmId)) {
            return null;
        }
        // The two-argument remove succeeds only if this same draft is still stored, so two
        // confirmations of one draft get it at most once.
        return DRAFTS.remove(payerId, draft) ? draft : null;
    }

    public static void clear(UUID playerId) {
        DRAFTS.remove(playerId);
    }

    public static void clearAll() {
        DRAFTS.clear();
    }
}
