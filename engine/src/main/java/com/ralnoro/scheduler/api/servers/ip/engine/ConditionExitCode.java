/*
 * Decides whether a finished run item's exit code satisfies a comparison against a stored target,
 * acting as a HandlerCondition. The target and operator are set through setters or parsed by
 * processExitCodeTag from an element's ExitCode and ComparisonCode attributes. serialize writes
 * those same attributes back, so a condition survives a round trip through XML. isSatisfied reads
 * the return code from a RunningJob, or the exit code from any other item, and applies the
 * operator.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ConditionExitCode implements HandlerCondition {

	/**
	 * Target value for the comparison; stays 0 when parsed XML has no ExitCode attribute.
	 */
	private int mExitCode = 0;

	// Comparison codes: 10 >, 11 <, 12 =, 13 >=, 14 <=, 15 !=
	private int mComparisonCode = RunCondition.Comparison_EQ;

	static final String XML_CONDITIONEXITCODE_Tag = "ConditionExitCode";

	private static final String XML_ExitCode_Tag = "ExitCode";

	
	public int getExitCode() {
		return mExitCode;
	}

	public void setExitCode(int code) {
		mExitCode = code;
	}

	public int getComparisonCode() {
		return mComparisonCode;
	}

	public void setComparisonCode(int comparisonCode) {
		// Unknown codes are silently ignored, so the field keeps its previous value (EQ by
		// default) and the switches below only ever see one of these six operators.
		if (comparisonCode == RunCondition.Comparison_EQ ||
				comparisonCode == RunCondition.Comparison_NE || 
				comparisonCode == RunCondition.Comparison_GT || 
				comparisonCode == RunCondition.Comparison_LT || 
				comparisonCode == RunCondition.Comparison_GTEQ || 
				comparisonCode == RunCondition.Comparison_LTEQ ) {
			mComparisonCode = comparisonCode;
		}
	}

	/* 
	 * Handler condition interface implementation 
	 */

	public boolean isSatisfied(RunningItem completedItem) {
		// Only items that finished Done (4) or Exit (2) are compared
		if (completedItem.getCompletionCode() == 4 || completedItem.getCompletionCode() == 2) {
			int exitCode = 0;

			// Any item that is not a RunningJob is cast to RunningFlow and its flow exit code is
			// used instead of a job return code.
			if (completedItem instanceof RunningJob) {
				RunningJob job = (RunningJob)completedItem;
				exitCode = job.getReturnCode();		
			} else {
				RunningFlow flow = (RunningFlow)completedItem;
				exitCode = flow.getExitCode();		
			}
			

			// The observed code is the left operand: with mExitCode 3 and GT, a return code of 5
			// gives true and 3 gives false.
			switch (mComparisonCode) {
			case RunCondition.Comparison_EQ:
				if (exitCode == mExitCode) {
					return true;
				}
				break;

			case RunCondition.Comparison_NE:
				if (exitCode != mExitCode) {
					return true;
				}
				break;
			case RunCondition.Comparison_GT:
				if (exitCode > mExitCode) {
					return true;
				}
				break;
			case RunCondition.Comparison_LT:
				if (exitCode < mExitCode) {
					return true;
				}
				break;
			case RunCondition.Comparison_GTEQ:
				if (exitCode >= mExitCode) {
					return true;
				}
				break;
			case RunCondition.Comparison_LTEQ:
				if (exitCode <= mExitCode) {
					return true;
				}
				break;
			default:
				break;
			}
		}
		// Reached for killed (1) or failed-to-run (128) completions as well as for failed
		// comparisons.
		return false;
	}

	/* 
	 * Handler condition interface implementation 
	 */

	public HandlerCondition copy() {
		ConditionExitCode code = new ConditionExitCode();
		code.setExitCode(mExitCode);
		// The setter accepts the value because the source field already holds a valid operator.
		code.setComparisonCode(mComparisonCode);
		return code;
	}


	/* 
	 * Handler condition interface implementation 
	 */

	public void serialize(BufferedWriter writer) throws IOException {
		writer.write("<" + XML_CONDITIONEXITCODE_Tag);
		writer.write(" " + XML_ExitCode_Tag + "=\"" + mExitCode + "\"");
		// This attribute name must match the literal read in processExitCodeTag, or the comparison
		// falls back to EQ on reload.
		writer.write(" ComparisonCode=\"" + mComparisonCode + "\"");
		writer.write("/>");
		writer.newLine();
	}


	@Override
	public String toString() {
		StringBuffer printString = new StringBuffer();
		printString.append("Satisfied if running item finishes (Done/Exit) with return code ");
		switch (mComparisonCode) {
		case RunCondition.Comparison_EQ:
			printString.append("=");
			break;

		case RunCondition.Comparison_NE:
			printString.append("!=");
			break;
		case RunCondition.Comparison_GT:
			printString.append(">");
			break;
		case RunCondition.Comparison_LT:
			printString.append("<");
			break;
		case RunCondition.Comparison_GTEQ:
			printString.append(">=");
			break;
		case RunCondition.Comparison_LTEQ:
			printString.append("<=");
			break;
		default:
			break;
		}

		printString.append(mExitCode);

		
		return printString.toString();
	}

	
	public static HandlerCondition processExitCodeTag(Node node) {
		ConditionExitCode condition = new ConditionExitCode();

		NamedNodeMap attributes = node.getAttributes();

		Node codeNode = attributes.getNamedItem(XML_ExitCode_Tag);
		if (codeNode != null) {
			// Integer.valueOf throws NumberFormatException on non-numeric text; an absent
			// attribute leaves the default in place.
			condition.setExitCode(Integer.valueOf(codeNode.getNodeValue()).intValue());
		}

		Node comparisonNode = attributes.getNamedItem("ComparisonCode");
		if (comparisonNode != null) {
			condition.setComparisonCode(Integer.valueOf(comparisonNode.getNodeValue()).intValue());
		}
		
		return condition;
	}
}
