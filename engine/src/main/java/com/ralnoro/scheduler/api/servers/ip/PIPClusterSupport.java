/*
 * Builds the JGroups main and hash channels for the scheduler cluster from server properties when
 * no explicit channel property string is given, and otherwise hands channel setup to the inherited
 * code. When allowed, the main channel comes from a JChannelFactory holding one multiplexed stack.
 * That factory is kept in a field so the hash channel can share the same stack, and cleanup later
 * stops and destroys it. Static helpers read numeric and boolean settings from a Properties
 * object, falling back to a default.
 */
package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.jgroups.JGroupsClusterSupport;
import com.ralnoro.svcs.cluster.DefaultMulticastProperties;

import java.util.Properties;
import java.util.logging.Level;

import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelException;
import org.jgroups.JChannel;
import org.jgroups.JChannelFactory;
import org.w3c.dom.Element;

public class PIPClusterSupport extends JGroupsClusterSupport {

	/**
	 * Set only by a successful single-channel attempt in createMainChannel. While it is null,
	 * createHashChannel builds its own channel and cleanup skips the factory teardown.
	 */
	private JChannelFactory mFactory;

	public PIPClusterSupport(String jgroupName, String channelProperties, long timeout,
				boolean jobServersAreSeparate, Properties serverProperties, ClientLogger logger) throws ChannelException {
		super(jgroupName, channelProperties, timeout, jobServersAreSeparate, true, serverProperties, -1, -1, logger);
	}

	protected void createHashChannel(String channelProperties) throws ChannelClosedException, ChannelException {

		if (channelProperties == null) {
			// Multiplexing on the shared stack is tried only if createMainChannel has already set
			// the factory. If creating the DIPHash channel fails, the warning is logged and a
			// separate channel is built below.
			if (mFactory != null) {
				try {
					mHashChannel = (JChannel) mFactory.createMultiplexerChannel("DIP-stack", "DIPHash") ;
					return;
				} catch (Exception e) {
					mLogger.logMessage(Level.WARNING, e);
				}
			}
			
			// An absent, negative or unparseable port yields -1 through getIntegerValue.
			int port = getIntegerValue(mServerProperties, "PIP.JGroupsPort_HashChannelPort", -1, mLogger);

			DefaultMulticastProperties props = new DefaultMulticastProperties();

			props.setPort(port);
			String address = mServerProperties.getProperty("PIP.JGroupsMulticastAddress", "228.10.10.10");
			props.setAddress(address);
			int newTTL = getIntegerValue(mServerProperties, "PIP.JGroupsMulticastTTL", 2, mLogger);
			// A TTL above 255, e.g. 300, falls back to 2, and an absent or unparseable value
			// already gets 2 as the helper default.
			if (newTTL < 0 || newTTL > 255) {
                newTTL = 2;
            }
			props.setTtl(newTTL);
			
			Element properties = props.getPropertiesElement();
			
			mHashChannel = new JChannel(properties);
		} else {
		
			super.createHashChannel(channelProperties);
		}

	}

	protected void createMainChannel(String channelProperties) throws ChannelException {
		
		if (channelProperties == null) {
			// The single-channel attempt runs unless this system property is "true", in any
			// letter case. An unset property allows the attempt.
			boolean allowSingleChannelAttempt = !("true".equalsIgnoreCase(System.getProperty("DIP_DisallowSingleChannel")));
			
			int port = getIntegerValue(mServerProperties, "PIP.JGroupsPort_MainChannelPort", -1, mLogger);

			DefaultMulticastProperties props = new DefaultMulticastProperties();

			props.setPort(port);
			
			String address = mServerProperties.getProperty("PIP.JGroupsMulticastAddress", "228.10.10.10");
			props.setAddress(address);
			
			int newTTL = getIntegerValue(mServerProperties, "PIP.JGroupsMulticastTTL", 2, mLogger);
			if (newTTL < 0 || newTTL > 255) {
                newTTL = 2;
            }
			props.setTtl(newTTL);

			Element properties = props.getPropertiesElement();
			
			if (allowSingleChannelAttempt) {
				// here we will try to construct a factory with a single channel definition in it
				try {
					// The multicast properties element is moved under a stack named DIP-stack
					// inside a protocol_stacks element. This gives the factory a configuration
					// with that single stack, and the hash channel later looks up the same stack
					// name.
					Element topElement = properties.getOwnerDocument().createElement("protocol_stacks");
					Element stackElement = properties.getOwnerDocument().createElement("stack");
					topElement.appendChild(stackElement);
					stackElement.setAttribute( "name", "DIP-stack" );
					stackElement.appendChild(properties);

					mFactory = new JChannelFactory();
					mFactory.setMultiplexerConfig(topElement);
					mChannel = mFactory.createMultiplexerChannel("DIP-stack", "DIPmain");
				} catch (Exception e) {
					// Any failure here is thrown as a ChannelException, so the plain channel below
					// is not tried as a fallback.
					throw new ChannelException("Failed to multiplex DIP scheduler communication channels", e);
				}
				
			}

			// Reached with a null channel when the single-channel attempt is disallowed; the
			// channel then uses the properties element directly.
			if (mChannel == null) {
				mChannel = new JChannel(properties);
			}
		} else {
			super.createMainChannel(channelProperties);
		}

	}
	
	/**
	 * Returns the parsed value only when the key holds a non-negative integer string; e.g. "8"
	 * gives 8, while "-3" gives the default and "abc" logs a warning and gives the default.
	 */
	public static int getIntegerValue(Properties props, String key, int defaultValue, ClientLogger logger) {
		String numString = (String) props.get(key);
		if (numString != null) {
			try {
				int value = Integer.parseInt(numString);
				if (value < 0) {
					return defaultValue;
				}
				return value;

			} catch (NumberFormatException e) {
				logger.logMessage(Level.WARNING, e);
			}
		}
		return defaultValue;
	}
    
    /**
     * Same rules as getIntegerValue, parsed as a long; e.g. "-1" gives the default.
     */
    public static long getLongValue(Properties props, String key, long defaultValue, ClientLogger logger) {
        String numString = (String) props.get(key);
        if (numString != null) {
            try {
                long value = Long.parseLong(numString);
                if (value < 0) {
                    return defaultValue;
                }
                return value;
                
            } catch (NumberFormatException e) {
                logger.logMessage(Level.WARNING, e);
            }
        }
        return defaultValue;
    }

    /**
     * Any present string other than "true" in any letter case yields false; the default applies
     * only when the key is absent.
     */
    public static boolean getBooleanValue(Properties props, String key, boolean defaultValue, ClientLogger logger) {
        String boolString = (String) props.get(key);
        if (boolString != null) {
            try {
                return Boolean.parseBoolean(boolString);
            } catch (NumberFormatException e) {
                logger.logMessage(Level.WARNING, e);
            }
        }
        return defaultValue;
    }
    
	public void cleanup() {
		
		// The inherited cleanup runs first, then the shared factory is stopped and destroyed if
		// one was created.
		super.cleanup();
		
		if (mFactory != null) {
			mFactory.stop();
			mFactory.destroy();
		}
	}
}
