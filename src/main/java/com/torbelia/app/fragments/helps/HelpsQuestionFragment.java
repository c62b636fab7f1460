/*
 * Builds a fixed help FAQ as an expandable list. onCreateView fills two parallel lists, questions
 * and their answer lists, through addInfo, then attaches an anonymous adapter that reads both by
 * position. Each group row shows a question with a down or up icon that follows its expanded
 * state, and each child row shows one answer. The fragment re-registers its data listener on every
 * resume.
 */
package com.torbelia.app.fragments.helps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.fragments.common.CommonFragement;

import java.util.ArrayList;
import java.util.List;

public class HelpsQuestionFragment extends CommonFragement {

	/**
	 * Parallel to childAnswer: index i of each list belongs to the same question, and addInfo
	 * keeps them in step by appending to both.
	 */
	private ArrayList<String> groupQuestion;
	private ArrayList<List<String>> childAnswer;
	private ExpandableListView elHelp;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_helps_question, container, false);

		this.elHelp = (ExpandableListView) view.findViewById(R.id.elist_help);
		// A zero cache color hint is transparent, and the null group indicator removes the default
		// arrow because getGroupView draws its own icon.
		this.elHelp.setCacheColorHint(0);
		this.elHelp.setGroupIndicator(null);

		// Both lists are created anew each time the view is built, so rebuilding the view does not
		// append the questions a second time.
		this.groupQuestion = new ArrayList<String>();
		this.childAnswer = new ArrayList<List<String>>();

		// Each call adds one group with a single answer, so the list shows nine questions in the
		// order of these calls.
		this.addInfo("\u4ec0\u4e48\u662f\u6e38\u620f\u94b1\u5427\uff1f\u5bf9\u6211\u6709\u4ec0\u4e48\u597d\u5904\uff1f", new String[] { "\u7b54\uff1a\u6e38\u620f\u94b1\u5427\u662f\u4e00\u6b3e\u6839\u636e\u4f60\u7684\u5174\u8da3\u7ed9\u4f60\u63a8\u8350\u6e38\u620f\uff0c\u5e76\u4e14\u8fd8\u8ba9\u4f60\u8d5a\u94b1\u7684\u624b\u673a\u5e94\u7528\u3002" });
		this.addInfo("\u6e38\u620f\u94b1\u5427\u8d5a\u7684\u94b1\u662f\u4eba\u6c11\u5e01\u5417\uff1f", new String[] { "\u7b54\uff1a\u662f\u4eba\u6c11\u5e01\uff0c\u65e0\u8bef\u3002\u6211\u4eec\u7ed9\u7684\u90fd\u662f\u771f\u91d1\u767d\u94f6\uff0c\u4e0d\u73a9\u865a\u7684\u3002" });
		this.addInfo("\u5728\u6e38\u620f\u94b1\u5427\u8d5a\u5230\u7684\u94b1\u6709\u4ec0\u4e48\u7528\uff1f", new String[] { "\u7b54\uff1a\u60f3\u600e\u4e48\u7528\u5c31\u600e\u4e48\u7528\uff0c\u63d0\u73b0\u5230\u81ea\u5df1\u7684\u652f\u4ed8\u5b9d\u8d26\u6237\uff08\u652f\u4ed8\u5b9d\u4f1a\u6536\u53d6\u5c11\u91cf\u624b\u7eed\u8d39\uff0c\u4ee5\u652f\u4ed8\u5b9d\u89c4\u5b9a\u4e3a\u51c6\uff09\u6216\u8005\u76f4\u63a5\u5728\u4e0e\u94b1\u5427\u5408\u4f5c\u7684\u6e38\u620f\u4e2d\u6d88\u8d39\u3002" });
		this.addInfo("\u6e38\u620f\u94b1\u5427\u4f1a\u5411\u6211\u6536\u53d6\u8d39\u7528\u5417\uff1f", new String[] { "\u7b54\uff1a\u4f7f\u7528\u6e38\u620f\u94b1\u5427\uff0c\u53ea\u4f1a\u4ea7\u751f\u7531\u8fd0\u8425\u5546\u6536\u53d6\u7684\u6b63\u5e38\u6d41\u91cf\u8d39\u7528\u3002\u5982\u679c\u5728wifi\u73af\u5883\u4e0b\u4f7f\u7528\uff0c\u90a3\u5c31\u662f\u767e\u5206\u767e\u514d\u8d39\u5566\uff01" });
		this.addInfo("\u8d4f\u91d1\u6d3b\u52a8\u6307\u7684\u662f\u4ec0\u4e48\uff1f\u5982\u4f55\u53c2\u4e0e\uff1f", new String[] { "\u7b54\uff1a\u201c\u6bcf\u65e5\u201d\u9875\u9762\u4e0a\u6bcf\u5929\u4f1a\u5237\u65b0\u4e00\u4e9b\u6e38\u620f\u63a8\u8350\u3002\u901a\u8fc7\u8be5\u6e38\u620f\u7684\u7b54\u9898\u95ef\u5173\uff0c\u5c31\u4f1a\u5f97\u5230\u8d4f\u91d1\u3002" });
		this.addInfo("\u4e3a\u4ec0\u4e48\u6211\u603b\u662f\u6536\u5230\u8d85\u4f4e\u4ef7\u7684\u8d4f\u91d1\u4efb\u52a1\uff08\u6216\u6536\u4e0d\u5230\u4efb\u52a1\uff09\uff1f", new String[] { "\u7b54\uff1a\u53ef\u80fd\u4f60\u9700\u8981\u5728\u4e2a\u4eba\u504f\u597d\u9875\u5b8c\u5584\u4f60\u7684\u4e2a\u4eba\u559c\u597d\uff0c\u7cfb\u7edf\u624d\u597d\u5224\u65ad\u6709\u4ec0\u4e48\u6837\u7684\u8d4f\u91d1\u4efb\u52a1\u9002\u5408\u63a8\u8350\u7ed9\u4f60\uff08\u6bcf\u6b21\u4fee\u6539\u5747\u5728\u4e00\u5929\u540e\u751f\u6548\uff09\u3002\u5982\u5df2\u5b8c\u5584\u504f\u597d\u4f46\u60c5\u51b5\u4ecd\u672a\u6539\u5584\uff1f\u8bf4\u660e\u4f60\u662f\u4e00\u4e2a\u9aa8\u9abc\u7cbe\u5947\u7684\u7a00\u6709\u7cbe\u82f1\uff01\u5e38\u6253\u5f00\u94b1\u5427\u770b\u770b\uff01\u7ed9\u7a00\u6709\u7cbe\u82f1\u7684\u5956\u8d4f\u603b\u662f\u5341\u5206\u70b8\u88c2\uff08\u867d\u7136\u5237\u65b0\u7387\u6bd4\u8f83\u5c0f\uff09\uff01" });
		this.addInfo("\u4e3a\u4ec0\u4e48\u6211\u6bcf\u5929\u53ea\u80fd\u53c2\u4e0e3\u6b21\u8d4f\u91d1\u6d3b\u52a8\uff1f", new String[] { "\u7b54\uff1a\u5728\u76ee\u524d\u7684\u7cfb\u7edf\u4e2d\uff0c\u6bcf\u4e2a\u7528\u6237\u6bcf\u5929\u53ea\u67093\u6b21\u53c2\u4e0e\u8d4f\u91d1\u6d3b\u52a8\u7684\u673a\u4f1a\u3002\u6211\u4eec\u53ef\u80fd\u4f1a\u5728\u7a0d\u540e\u7684\u7cfb\u7edf\u4e2d\u914c\u60c5\u8c03\u6574\uff0c\u656c\u8bf7\u671f\u5f85\u5427~" });
		this.addInfo("\u6211\u8981\u5982\u4f55\u624d\u80fd\u7ed1\u5b9a\u652f\u4ed8\u5b9d\u5462\uff1f", new String[] { "\u7b54\uff1a\u53ea\u9700\u5728\u8d26\u6237\u4fe1\u606f\u4e2d\u586b\u5199\u60a8\u7684\u652f\u4ed8\u5b9d\u8d26\u53f7\u548c\u652f\u4ed8\u5b9d\u59d3\u540d\u5373\u53ef\uff0c\u5176\u4f59\u7684\u4e8b\u5c31\u4ea4\u7ed9\u9a6c\u7237\u7237\u5427\uff5e" });
		this.addInfo("\u5982\u4f55\u83b7\u53d6\u9080\u8bf7\u7801\uff1f", new String[] { "\u7b54\uff1a\u5173\u6ce8\u5fae\u4fe1\u516c\u4f17\u53f7\u201csampleaccount\u201d\uff0c\u53c2\u4e0e\u6d3b\u52a8\u83b7\u53d6\u9080\u8bf7\u7801\u3002" });
		// The anonymous adapter uses the final inflater parameter to build rows, and each count
		// and item comes straight from the two lists.
		this.elHelp.setAdapter(new BaseExpandableListAdapter() {

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return HelpsQuestionFragment.this.childAnswer.get(groupPosition).get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				// Ids are plain positions, which matches hasStableIds returning false.
				return childPosition;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				// A new row is inflated on every call and convertView is not reused; with a null
				// parent, the row root's layout parameters from XML are not applied.
				View view = inflater.inflate(R.layout.list_item, null);
				TextView tvHelpAnswer = (TextView) view.findViewById(R.id.tv_help_answer);
				tvHelpAnswer.setText(HelpsQuestionFragment.this.childAnswer.get(groupPosition).get(childPosition));
				return view;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// Each group here has one answer, so this returns 1, and an empty answer array
				// would give a group with no children.
				return HelpsQuestionFragment.this.childAnswer.get(groupPosition).size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return HelpsQuestionFragment.this.groupQuestion.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return HelpsQuestionFragment.this.groupQuestion.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				View view = inflater.inflate(R.layout.list_base_adapter, null);
				TextView tvHelpQuestion = (TextView) view.findViewById(R.id.tv_help_question);
				ImageView ivHelpLogo = (ImageView) view.findViewById(R.id.iv_help_logo);
				// A collapsed group shows help_down, and an expanded one shows help_up.
				if (!isExpanded) {
					ivHelpLogo.setBackgroundResource(R.drawable.help_down);
				} else {
					ivHelpLogo.setBackgroundResource(R.drawable.help_up);
				}
				tvHelpQuestion.setText(HelpsQuestionFragment.this.groupQuestion.get(groupPosition));
				return view;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

		});
		return view;
	}

	/**
	 * Appends the question and a new list copied element by element from the answer array, so both
	 * lists grow by one together. An empty array gives a group that expands to nothing.
	 */
	private void addInfo(String g, String[] c) {
		this.groupQuestion.add(g);
		List<String> childitem = new ArrayList<String>();
		for (int i = 0; i < c.length; i++) {
			childitem.add(c[i]);
		}
		this.childAnswer.add(childitem);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.registerDataListener();
	}

}
