package draritor.avantrade.foundation.model.dao;

/**
 * MyBatis mapper. Each method takes positional Object[] arguments and returns the affected row
 * count.
 */
public interface ScoreCompositionMapper {

	/**	Insert Score Composition */
	public int addScoreComposition(Object[] obj);

	/**	Delete Score Composition */
	public int deleteScoreComposition(Object[] obj);

	/**	Update Score Composition */
	public int updateScoreComposition(Object[] obj);

}
