/*
 * Supplies the about-box details for the scheduler plugin. The icon comes from IconUtil. Every
 * text value is looked up by a fixed key in one resource bundle that all instances share.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.workspace.plugins.AboutInterface;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * AboutScheduler.java
 */
public class AboutScheduler implements AboutInterface {

	/**
	 * Created once when the class loads and shared by every getter, so all about-box text is
	 * resolved from the bundle tied to this class.
	 */
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(AboutScheduler.class);

	public AboutScheduler() {
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.workspace.plugins.AboutInterface#getImage()
	 */
	public ImageIcon getImage() {
		return IconUtil.getImageIcon(IconUtil.NODE_Schmgr);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.workspace.plugins.AboutInterface#getFormalName()
	 */
	public String getFormalName() {
		return m_bundle.getString("AboutScheduler.Name.txt");
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.workspace.plugins.AboutInterface#getVersion()
	 */
	public String getVersion() {
		return m_bundle.getString("AboutScheduler.Version.txt");
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.workspace.plugins.AboutInterface#getDescription()
	 */
	public String getDescription() {
		return m_bundle.getString("AboutScheduler.Description.txt");
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.workspace.plugins.AboutInterface#getCopyright()
	 */
	public String getCopyright() {
		return m_bundle.getString("AboutScheduler.Copyright.txt");
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.workspace.plugins.AboutInterface#getAdditionalInfo()
	 */
	public Vector<?> getAdditionalInfo() {
		// Each call builds a new Vector holding exactly three entries, in the order Info1, Info2,
		// Info3. A caller can change the returned Vector without affecting later calls.
		Vector<String> v = new Vector<String>();
		v.add(m_bundle.getString("AboutScheduler.Additional.Info1.txt"));
		v.add(m_bundle.getString("AboutScheduler.Additional.Info2.txt"));
		v.add(m_bundle.getString("AboutScheduler.Additional.Info3.txt"));
		return v;
	}
}
