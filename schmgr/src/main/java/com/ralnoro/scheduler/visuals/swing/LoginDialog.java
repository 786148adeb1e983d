/*
 * Asks for a user name and password in a two-by-two grid inside a modal StandardDialog. The
 * password goes in and out as a SealedString.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.plugins.PluginResourceBundle;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for a user name and password. getReturnValue is 1 when the user pressed OK, 2 otherwise.
 */
public class LoginDialog extends StandardDialog
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(LoginDialog.class);

	private JTextField m_user = new JTextField(20);
	private JPasswordField m_password = new JPasswordField(20);

	public LoginDialog(Frame frame, String title)
	{
		super(frame, title, true);
		StandardPanel panel = new StandardPanel();
		panel.setLayout(new GridLayout(2, 2, 5, 5));
		panel.add(new JLabel(m_bundle.getString("LoginDialog.User.txt")));
		panel.add(m_user);
		panel.add(new JLabel(m_bundle.getString("LoginDialog.Password.txt")));
		panel.add(m_password);
		setMainPanel(panel);
	}

	public void setUserName(String user)
	{
		m_user.setText(user);
	}

	public String getUserName()
	{
		return m_user.getText();
	}

	public void setPasswordSealedString(SealedString password)
	{
		// A null password clears the field.
		m_password.setText(password == null ? "" : password.getString());
	}

	public SealedString getPasswordSealedString()
	{
		// Each call builds a new SealedString from the field's current characters.
		return new SealedString(String.valueOf(m_password.getPassword()));
	}
}
