package draritor.avantrade.ut.model.batch.ncbs;

/**
 * Only SubscriptionData implements this; RedemptionData has the getter but not the type.
 */
public interface IHasPostingFilePhaseProperty {
    String getPostingFilePhase();
}
