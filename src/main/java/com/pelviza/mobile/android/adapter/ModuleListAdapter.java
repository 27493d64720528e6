/*
 * Lays out the home-screen module list as up to three sections: alert modules, widget modules and
 * custom modules, each preceded by a header row when it is non-empty. setModel turns the model's
 * list sizes into section start offsets, which getItemViewType and getItem use to map a flat
 * position to a header string or a module. getView reuses a row only when its icon layout fits,
 * then paints the title, icon, background, counts and faded state. The mobile-view module is moved
 * from the custom list into the widget list each time a model is set.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.ModuleList.BaseModule;
import com.pelviza.mobile.android.bean.ModuleList.WidgetModule;
import com.pelviza.mobile.android.extensions.IconCache;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.RoboGuice;

public class ModuleListAdapter extends BaseAdapter {

    /**
     * View type values 0 to 3 must stay below getViewTypeCount(), which returns 4, because the
     * list view recycles rows by type.
     */
    private static final int TYPE_HEADER = 2;
	private static final int TYPE_MANAGER_ITEM = 0;
    private static final int TYPE_EMPLOYEE_ITEM = 1;
    private static final int TYPE_CUSTOM_ITEM = 3;

    /**
     * Counts and start offsets are derived from the model in setModel and must be recomputed
     * whenever the model's lists change.
     */
    ModuleList model;

    int managerCount;
    int employeeCount;
    int customCount;
    int employeeStart;
    int customStart;
    int footerStart;
    int itemCount;
    
    /**
     * Both static lookups are filled by initIconMaps from the static initializer and keyed by
     * module id. A colorized module uses its icon drawable as the row background instead of a
     * selector.
     */
    private static Map<String, Integer> iconMap;
	private static Set<String> colorizedModules;

	@Inject IconCache iconCache;

	private boolean editing;
	
	static {
		initIconMaps();
	}
	
	private final Context context;
	
	public ModuleListAdapter(Context context, ModuleList model) {
		this.context = context;
		setModel(model);
		
		// Injection runs after setModel, so iconCache is set only by the end of the constructor.
		RoboGuice.getInjector(context).injectMembersWithoutViews(ModuleListAdapter.this);
	}

	/**
	 * Zero yields an empty string so no count text is shown. Otherwise the count fills both the
	 * plural choice and the format argument, so 3 gives the plural form with "3" in it.
	 */
	public String quantityText(int pluralsRes, int count) {
		if (count == 0) {
			return "";
		}
		else {
			return context.getResources().getQuantityString(pluralsRes, count, count);
		}
	}
	
	/**
	 * The position is shifted down by one before lookup, so getItemAt(5) returns the item at
	 * adapter position 4. Any failure gives null, including an out-of-range index and a header row
	 * whose String cannot be cast to BaseModule.
	 */
	public BaseModule getItemAt(int position) {
        position--;
		BaseModule value = null;
		
		try {
            value = (BaseModule) getItem(position);
        } catch (Exception e) {
            value = null;
        }

		return value;
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
        // The offsets subtract the section start and one more for the header. With 2 alerts, 3
        // widgets and 1 custom module, employeeStart is 3 and customStart is 7. Position 4 maps to
        // widgetModules[0] and position 8 maps to customModules[0].
        switch(getItemViewType(position)) {
        case TYPE_CUSTOM_ITEM:
            return model.customModules.get(position - customStart - 1);
        case TYPE_EMPLOYEE_ITEM:
            return model.widgetModules.get(position - employeeStart - 1);
        case TYPE_MANAGER_ITEM:
            return model.alertModules.get(position - 1);
		    case TYPE_HEADER:
		        // Position 0 is the alert header only when alerts exist. Without alerts,
		        // employeeStart is 0, so position 0 falls through to the widget header.
		        if (position == 0 && !model.alertModules.isEmpty())
                    return context.getString(R.string.home_activity_manager_section_header);
                else if (position < customStart)
                    return context.getString(R.string.home_activity_employee_section_header);
                else
                    return context.getString(R.string.home_activity_custom_section_header);
            default:
                return null;
        }
	}

	@Override
	public int getItemViewType(int position)
	{
        // Header checks come first, so a section start is never treated as an item. With no
        // alerts, position 0 equals employeeStart and both checks agree.
        if (position == 0 || position == employeeStart || position == customStart)
        {
            return TYPE_HEADER;
        }
        else if (position >= 1 && position < employeeStart)
        {
            return TYPE_MANAGER_ITEM;
        }
        else if (position >= employeeStart && position < customStart)
        {
            return TYPE_EMPLOYEE_ITEM;
        }
        else
        {
            return TYPE_CUSTOM_ITEM;
        }
	}

	@Override
	public int getViewTypeCount() { return 4; }

	@Override
	public long getItemId(int position) {
		// Ids run from 1 to the row count.
		return position + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ModuleViewHolder viewHolder;
		int type = getItemViewType(position);
	    // A recycled row is discarded when its extension flag differs from the module's, because
	    // the icon sub-layout inflated for extensions is different.
	    if (!canReuseView(position, convertView)) {
	        rowView = createItemView(position);
            viewHolder = createViewHolder(position, rowView);
	        rowView.setTag(viewHolder);
	    } else {
	        rowView = convertView;
	        viewHolder = (ModuleViewHolder) rowView.getTag();
	    }

        if (type == TYPE_HEADER)
        {
            String label = (String) getItem(position);
            viewHolder.title.setText(label);
        }
        else
        {
            // Recycled rows may carry visible extras from a previous module, so all three are
            // hidden before the state below decides what to show.
            viewHolder.moreIcon.setVisibility(View.GONE);
            viewHolder.moreInfo.setVisibility(View.GONE);
            viewHolder.details.setVisibility(View.GONE);

            BaseModule module = (BaseModule) getItem(position);
            boolean enabled = isAvailable(context, module);


            int iconRes = getIconResource(module);
            viewHolder.title.setText(module.name);
            // A row counts as active only with a positive count on an available module. Active
            // rows get the emphasized selector and the count text.
            boolean active = module.count > 0 && enabled;

            Resources resources = rowView.getContext().getResources();


            boolean colorized = colorizedModules.contains(module.moduleId);
            Drawable selector;
            // A colorized module's icon becomes the row background. The icon view is cleared
            // further down so the image is not drawn twice.
            if (colorized) {
                selector = resources.getDrawable(iconRes, null);
            } else {
                selector = selectorDrawable(active, resources);
            }
            viewHolder.layout.setBackground(selector);
            if (module.isExtension) {
                // Extensions first show the default icon while a remote icon may still be loading.
                viewHolder.icon.setImageResource(R.drawable.mobile_extension_default_icon);
            }
            boolean hasIconUrl = module.isExtension && module.iconUrl != null;
            // The URL is written to the tag before the request, because the callback reads the tag
            // at construction and compares it again when the icon arrives.
            viewHolder.icon.setTag(R.id.module_list_item_icon, module.iconUrl);
            if (hasIconUrl) {
                ImageViewIconCallback iconCallback = new ImageViewIconCallback(viewHolder.icon);
                iconCache.reqeustIcon(module.iconUrl, iconCallback);
            }
            boolean hasLaunchError = module.launchError != null;

            if (active) {
                viewHolder.moreIcon.setVisibility(View.GONE);
                viewHolder.details.setVisibility(View.VISIBLE);
                int resId = newItemsPluralRes(module.moduleId);
                int count = module.count;
                String unread = resources.getQuantityString(resId, count, count);
                viewHolder.details.setText(unread);
            } else if (hasLaunchError) {
                viewHolder.moreIcon.setVisibility(View.VISIBLE);
                viewHolder.moreInfo.setVisibility(View.VISIBLE);
                String moreInfoText = resources.getString(R.string.more_info_prompt);
                viewHolder.moreInfo.setText(moreInfoText);
                enabled = false;
            } else {
                // INVISIBLE rather than GONE keeps the row's height the same as rows that show
                // these views.
                viewHolder.moreIcon.setVisibility(View.INVISIBLE);
                viewHolder.moreInfo.setVisibility(View.INVISIBLE);
                viewHolder.details.setVisibility(View.INVISIBLE);
            }

            if (colorized){
                viewHolder.icon.setImageDrawable(null);
            } else if(!module.isExtension) {
                viewHolder.icon.setImageResource(iconRes);
            }
            // This runs after setBackground above, since applyRowState changes the alpha of the
            // row's current background.
            applyRowState(viewHolder, enabled, colorized);

            int rgb = context.getResources().getColor(R.color.home_label_text_color);
            int red = Color.red(rgb);
            int green = Color.green(rgb);
            int blue = Color.blue(rgb);
            // The title is faded only when the row is not enabled and has no launch error.
            int alpha = ViewUtils.alphaFor(enabled || hasLaunchError);
            int fadedColor = Color.argb(alpha, red, green, blue);
            viewHolder.title.setTextColor(fadedColor);
        }

		return rowView;
	}

    /**
     * In offline mode outside demo mode, only modules flagged offlineEnabled are available. In
     * every other case all modules are available.
     */
    public static boolean isAvailable(Context context, BaseModule module) {
        boolean offline = AppPreferences.isOfflineEnabled(context) && !AppPreferences.isDemoMode(context);
        return !offline || module.offlineEnabled;
    }

    @Override
    public boolean isEnabled (int position)
    {
        // Header rows cannot be selected. areAllItemsEnabled returns false so the list view asks
        // this method for each row.
        boolean is_header = getItemViewType(position) == TYPE_HEADER;
        return !is_header;
    }

	/**
	 * Flattens the list into a single view type with no headers: alert modules first, then widget
	 * modules. Custom modules are left out because itemCount drops them.
	 */
	public static class SimpleModuleListAdapter extends ModuleListAdapter {

		public SimpleModuleListAdapter(Context context, ModuleList model) {
			super(context, model);
		}

		@Override
		public String quantityText(int pluralsRes, int count) {
			// Shows only the bare number, for example "4", instead of a plural phrase.
			return count == 0 ? "" : Integer.toString(count);
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 equals TYPE_MANAGER_ITEM, so the base getView binds every row as a module.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// With 2 alerts, positions 0 and 1 are alerts and position 2 is widgetModules[0].
			if(position < managerCount) {
				return model.alertModules.get(position);
			} else {
				return model.widgetModules.get(position - managerCount);
			}
		}

		@Override
		public void setModel(ModuleList model) {
			// The base constructor calls this override, so these counts are also right during
			// construction.
			super.setModel(model);

            // cancel out extra row needed for header
            itemCount = managerCount + employeeCount;
		}

	}

    /**
     * Guards against a recycled ImageView. The icon is applied only if the view's tag still holds
     * the URL it had when the request was made.
     */
    private class ImageViewIconCallback implements com.pelviza.mobile.android.extensions.IconCacheListener {

        private ImageView imageView;
        private String iconUrl;

        public ImageViewIconCallback(ImageView imageView) {
            this.imageView = imageView;
            this.iconUrl = (String) imageView.getTag(R.id.module_list_item_icon);
        }

        @Override
        public void onIconReady(Drawable icon) {
            if (iconUrl != null && iconUrl.equals(imageView.getTag(R.id.module_list_item_icon))) {
                imageView.setImageDrawable(icon);
            }
        }

    }

    /**
     * Icons are keyed by module id. The two activities sub-keys are not module ids themselves;
     * getIconResource picks them from the FormType property.
     */
    private static void initIconMaps() {
		colorizedModules = new HashSet<String>();
		colorizedModules.add("com.pelviza.wfc.punch");

		iconMap = new HashMap<String, Integer>();
		iconMap.put("com.pelviza.wfc.punch", R.drawable.punch_icon);
		iconMap.put("com.pelviza.wfc.exceptions", R.drawable.android_home_exceptions_icon);
		iconMap.put("com.pelviza.wfc.mobile.timeoffrequestmanager", R.drawable.android_home_tor_icon);
		iconMap.put("com.pelviza.wfc.scheduleservice", R.drawable.android_home_schedule_icon);
		iconMap.put("com.pelviza.wfc.approvals", R.drawable.android_home_approve_icon);
		iconMap.put("com.pelviza.wfc.employeetimecard", R.drawable.android_home_mytimecard_icon);
		iconMap.put("com.pelviza.wfc.mobile.scheduleemployee", R.drawable.android_home_schedule_icon);
		iconMap.put("com.pelviza.wfc.mobile.timeoffrequestemployee", R.drawable.android_home_rto_icon);
		iconMap.put("com.pelviza.wfc.employeeaccruals", R.drawable.android_home_my_accruals_icon);
		iconMap.put("com.pelviza.wfc.mobile.schedulemanager", R.drawable.android_home_manageschedule_icon);
		iconMap.put("com.pelviza.wfc.mobile.staffing", R.drawable.android_home_staffing_icon);
		iconMap.put("com.pelviza.wfc.mobile.mobileview", R.drawable.android_home_mobile_views_icon);
		iconMap.put("com.pelviza.wfc.mobile.activities", R.drawable.activity_icon);
		iconMap.put("com.pelviza.wfc.mobile.activities.start", R.drawable.activity_start_icon);
		iconMap.put("com.pelviza.wfc.mobile.activities.stop", R.drawable.activity_stop_icon);
	}

	/**
	 * Extension and built-in rows inflate different icon sub-layouts into module_icon_layout.
	 * canReuseView depends on this difference.
	 */
	private void inflateIconLayout(int position, View parentView) {
		int resId;
		if (((BaseModule)getItem(position)).isExtension) {
			resId = R.layout.module_list_extension_item_icon;
		} else {
			resId = R.layout.module_list_item_icon;
		}
		ViewGroup layout = (ViewGroup) parentView.findViewById(R.id.module_icon_layout);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(resId, layout);
	}

	private boolean canReuseView(int position, View convertView) {
		int type = getItemViewType(position);
		if (convertView == null) {
		    return false;
		} else if (type == TYPE_HEADER){
			return true;
		} else {
			return ((BaseModule)getItem(position)).isExtension == ((ModuleViewHolder)convertView.getTag()).extension;
		}
	}

	private int getIconResource(BaseModule module) {
		// The static initializer normally fills the maps. This call covers the case where they are
		// still null.
		if (iconMap == null) {
			initIconMaps();
		}

		String key = module.moduleId;

		// For the activities module, a FormType of "0" selects the start icon and "1" the stop
		// icon. Any other or missing value keeps the generic activities icon.
		if (key.equals("com.pelviza.wfc.mobile.activities")) {
			//Update the icon based the form type
			String formType = module.props.get("FormType");
			if (formType != null) {
				if (formType.equals("0")) {
					key = "com.pelviza.wfc.mobile.activities.start";
				} else if (formType.equals("1")) {
					key = "com.pelviza.wfc.mobile.activities.stop";
				}
			}
		}

		Integer value = iconMap.get(key);
		// Module ids without an entry fall back to the dummy icon.
		return value == null ? R.drawable.android_home_dummy_icon : value;
	}

	private Drawable selectorDrawable(boolean emphasized, Resources resources) {
		int selectorResId;
		if (emphasized) {
			selectorResId = R.drawable.android_home_list_selector_emphasized;
		} else {
			selectorResId = R.drawable.android_home_list_selector;
		}
		return resources.getDrawable(selectorResId, null);
	}

	/**
	 * The comparison ignores case. Only exceptions, approvals and the time-off request manager get
	 * their own plural text; every other module uses the default label.
	 */
	private int newItemsPluralRes(String moduleId) {
		int unreadPluralRes = R.plurals.home_activity_default_activity_label;
		if (moduleId.equalsIgnoreCase("com.pelviza.wfc.exceptions")) {
			unreadPluralRes = R.plurals.home_activity_new_exceptions;
		} else if (moduleId.equalsIgnoreCase("com.pelviza.wfc.approvals")) {
			unreadPluralRes = R.plurals.home_activity_new_tc_approvals;
		} else if (moduleId.equalsIgnoreCase("com.pelviza.wfc.mobile.timeoffrequestmanager")) {
			unreadPluralRes = R.plurals.home_activity_new_to_requests;
		}
		return unreadPluralRes;
	}

    private View createItemView(int position) {
        View rowView;
        if (getItemViewType(position) == TYPE_HEADER) {
            // Both layouts inflate without a parent. Item rows then get the icon sub-layout for
            // their extension type.
            rowView = LayoutInflater.from(context).inflate(R.layout.module_list_header_item, null);
        } else{
            rowView = LayoutInflater.from(context).inflate(R.layout.module_list_item, null);
            inflateIconLayout(position, rowView);
        }
        return rowView;
    }

    private ModuleViewHolder createViewHolder(int position, View rowView) {
        ModuleViewHolder viewHolder = new ModuleViewHolder();
        if(getItemViewType(position)==TYPE_HEADER) {
            viewHolder.title = (TextView) rowView.findViewById(R.id.module_list_header);
        } else {
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.module_list_item_icon);
            viewHolder.layout = (LinearLayout) rowView.findViewById(R.id.module_icon_layout);
            viewHolder.title = (TextView) rowView.findViewById(R.id.module_list_item_title);
            viewHolder.details = (TextView) rowView.findViewById(R.id.module_list_item_details);
            viewHolder.moreInfo = (TextView) rowView.findViewById(R.id.module_list_item_moreinfo);
            viewHolder.moreIcon = (ImageView) rowView.findViewById(R.id.more_info_icon);
            // The extension flag is recorded here so canReuseView can compare it with the next
            // module bound to this row.
            viewHolder.extension = ((BaseModule)getItem(position)).isExtension;
        }
        return viewHolder;
    }
	
	private static class ModuleViewHolder {
		ImageView icon;
		LinearLayout layout;
		TextView title, details, moreInfo;
		ImageView moreIcon;
		boolean extension = false;
	}

    /**
     * Colorized rows fade their background drawable through its alpha. Other rows leave the
     * background alone and enable or disable only the icon image.
     */
    private static void applyRowState(ModuleViewHolder viewHolder, boolean enabled, boolean colorized){
        if(enabled){
            if(colorized){
                viewHolder.layout.getBackground().setAlpha(ViewUtils.alphaFor(true));
            } else {
                ViewUtils.enableImage(viewHolder.icon);
            }
        } else {
            if(colorized){
                viewHolder.layout.getBackground().setAlpha(ViewUtils.alphaFor(false));
            } else {
                ViewUtils.disableImage(viewHolder.icon);
            }
        }
    }
	
	public void setEditing(boolean editing) {
		this.editing = editing;
		// Only the start of editing is reported to the model. Turning editing off just clears the
		// flag.
		if (editing) {
			model.onEditingStarted();
		}
	}
	
	public boolean isEditing() {
		return editing;
	}

	private void moveMobileViewItem(){
		moveItemToList(model.customModules, model.widgetModules, "com.pelviza.wfc.mobile.mobileview");
	}
	
	/**
	 * Finds the first module in src whose id matches and moves it to the end of target. If src is
	 * null or has no match, nothing changes. If target is null, the module is still removed from
	 * src. The cast assumes the match is a WidgetModule.
	 */
	public void moveItemToList(List<WidgetModule> src, List<WidgetModule> target, String targetModuleId) {
		boolean match = false;
		BaseModule module = null;
		int i, size;
		if(src != null) {
			size = src.size();
	
			for(i = 0; i < size; i++) {
				module = src.get(i);
	
				if(module.moduleId.equals(targetModuleId)){
					match = true;
					break;
				}
			}
		}
		
		if(match && module != null){
			WidgetModule widgetModule = (WidgetModule)module;
	
			src.remove(widgetModule);
			if(target != null) {
				target.add(widgetModule);
			}
		}
	}
	
	public void setModel(ModuleList model) {
		this.model = model;
		managerCount = model.alertModules.size();
		// The move must happen before the widget and custom counts are taken, so the moved module
		// is counted in its new section. Later calls find nothing left to move.
		moveMobileViewItem();
		employeeCount = model.widgetModules.size();
		customCount = model.customModules.size();

		// Each non-empty section adds one header row. Alerts 2, widgets 3 and custom 1 give 3 + 4
		// + 2 = 9 rows. employeeStart becomes 3, customStart 7 and footerStart 9.
		itemCount = (managerCount + (managerCount > 0 ? 1 : 0))
           + (employeeCount + (employeeCount > 0 ? 1 : 0))
          + (customCount + (customCount > 0 ? 1 : 0));
        employeeStart = (managerCount > 0 ? 1 : 0) + managerCount;
        customStart = employeeStart + employeeCount + (employeeCount > 0 ? 1 : 0);
        footerStart = customStart + (customCount > 0 ? 1 : 0) + customCount;
	}

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

}
