package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Score;

import java.util.List;

/**
 * MyBatis mapper for scores. updateScoreById takes the Score itself, the rest take positional
 * Object[] arguments. Write methods return affected row counts.
 */
public interface ScoreMapper {

	/**	Insert Score */
	public int addScore(Object[] obj);

	/**	Delete Score */
	public int deleteScore(Object[] obj);

	/**	Update Score */
	public int updateScoreById(Score score);

	/**	Select Score By Id */
	public Score selectScoreById(Object[] obj);

	/** count Score for reference integrity */
	public long countScoreRef(Object obj[]);

	/** count Score for reference integrity */
	public long countScoreRefByList(Object obj[]);

	/**	Select All Score */
	public List<Score> selectAllScore();

}
