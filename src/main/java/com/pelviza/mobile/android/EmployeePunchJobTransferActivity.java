/*
 * Org-node selector for a punch job transfer: the tree is rooted at the TransferSelection extra's
 * userType, or at UserRole.user without that extra, all nodes are shown, and no extra nodes are
 * added.
 */
package com.pelviza.mobile.android;

import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.adapter.IconSelectableItem;
import com.pelviza.mobile.android.transfer.TransferSelection;

import java.util.List;

public class EmployeePunchJobTransferActivity extends OrgNodeSelectorActivity {

	@Override
	protected UserRole getRootNode() {
		UserRole rootNode = UserRole.user;
		
		TransferSelection transferConfig = (TransferSelection) getIntent().getParcelableExtra(TransferSelection.class.getName());
		if(transferConfig != null){
			// Uses the config's user type as the root of the tree.
			rootNode = transferConfig.userType;
		}
		return rootNode;
	}

	@Override
	protected int getTitleResId() {
		return R.string.punch_job_transfer_activity_title;
	}

	@Override
	protected List<IconSelectableItem> getExtraNodes() {
		return null;
	}

    @Override
	protected boolean showsAllNodes() {
		return true;
	}
}
