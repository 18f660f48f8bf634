/*
 * Mutable bean with one getter and setter per field and no checks; the ints start at 0 and word at
 * null until set.
 */
package app.telrilin.fkcaige.bean;

/**
 * One chosen character: the candidate button it came from, the answer slot it sits in, and the
 * character itself.
 */
public class Word {
	private int questionIndex;
	private int answerIndex;
	private String word;

	public int getQuestionIndex() {
		return questionIndex;
	}

	public void setQuestionIndex(int questionIndex) {
		this.questionIndex = questionIndex;
	}

	public int getAnswerIndex() {
		return answerIndex;
	}

	public void setAnswerIndex(int answerIndex) {
		this.answerIndex = answerIndex;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
