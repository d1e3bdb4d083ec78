package com.im.ijc.cf.difbridge.api.ui;

import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;

/**
 * Editing context for one field. It reports whether conditional formatting is enabled, exposes the
 * classifier, and gets or replaces the field's expression set binding.
 */
public interface ConditionalFormattingWidget {

	/**
	 * Checks whether conditional formatting is enabled for this editing context.
	 * @return <code>true</code> if conditional formatting is enabled for this editing context, <code>false</code> otherwise
	 */
	public boolean isCFEnabled();

	/**
	 * Gets the classifier for this context.
	 * @return the classifier
	 */
	public CFClassifier getClassifier();

	/**
	 * Returns the set of conditional formatting expressions for the current context.
	 * @return set of conditional formatting expressions
	 */
	public CFExpressionSetFieldBinding getConditionalFormatting();

	/**
	 * Sets up conditional formatting for field in current editing context.
	 * @param exprSetBinding an exprSetBinding to set.
	 */
	public void setConditionalFormatting(final CFExpressionSetFieldBinding exprSetBinding);

}
