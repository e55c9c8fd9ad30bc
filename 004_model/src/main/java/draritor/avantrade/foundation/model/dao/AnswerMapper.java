package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Answer;

/**
 * AnswerMapper digunakan untuk menangani perlakuan objek answer di dalam database
 */
public interface AnswerMapper {

	/**
	 * Digunakan untuk memasukkan objek answer ke dalam database 
	 * @param answer
	 * @return 0, jika gagal
	 */
	public int addAnswer(Object[] answer);

	/**
	 * Digunakan untuk menghapus objek answer dari dalam database
	 * @param answerID
	 * @return 0, jika gagal
	 */
	public int deleteAnswer(Object[] answerID);

	/**
	 * Digunakan untuk memperbaharui data di dalam objek answer
	 * @param answer
	 * @return 0, jika gagal
	 */
	public int updateAnswer(Answer answer);

	/**
	 * Digunakan untuk mendapatkan answer berdasarkan ID di dalam tabel
	 * @param params
	 * @return objek answer
	 */
	public Answer selectAnswerByID(Object[] params);

	/**
	 * Digunakan untuk menghitung jumlah data jawaban yang sudah direferensi
	 * @param params
	 * @return jumlah data
	 */
	public Long countAnswerRef(Object[] params);

	/**
	 * Digunakan untuk menghitung jumlah data jawaban yang sudah direferensi
	 * berdasarkan list question yang diberikan
	 * @param params
	 * @return jumlah data
	 */
	public long countAnswerRefByList(Object[] params);
}
