import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameResources
{
	/**
	 * All the ids below are indexes into texts and must stay below its length of 32.
	 */
	public static final short[] MAIN_MENU_IDS =
	{
		0, 2, 3, 4, 29,5, 6
	};

	public static final short[] GAME_MENU_IDS =
	{
		1, 3, 4,31,30
	};
	public static final short ABOUT_TEXT_ID = 7;
	public static final short[] HELP_TAB_IDS =
	{
		8, 9, 10
	};
	public static final short[] HELP_TEXT_IDS =
	{
		12, 13, 14
	};
	public static final short[] QUIT_TEXT_IDS =
	{
		17,28
	};
	public static final short HELP_TITLE_ID = 4;
	public static final short SOUND_TEXT_ID = 16;
	public static final short ABOUT_TITLE_ID = 5;
	public static final short SETTINGS_TITLE_ID = 3;

	public static final short RANKING_TEXT_ID =17;
	public static final short WAIT_TEXT_ID = 18;
	public static final short OPEN_TEXT_ID = 25;

	public static final short CLOSE_TEXT_ID =26;
	public static final short CHANGE_KEYS_TEXT_ID =27;

	private static final String SETUP_RECORD_NAME = "setup";
	public static boolean soundEnabled = true;

	/**
	 * Entry n names language n, so the order must match the LANG_ constants.
	 */
	public static final short[] EXTRA_TEXT_IDS =
	{
		19, 20, 21, 22, 23, 24
	};
	public static final byte LANG_CHINESE = 0;
	public static final byte LANG_ENGLISH = 1;
	public static final byte LANG_FRENCH = 2;
	public static final byte LANG_GERMAN = 3;
	public static final byte LANG_ITALIAN = 4;
	public static final byte LANG_SPANISH = 5;
	public static byte currentLanguage = LANG_CHINESE;
	private static byte loadedLanguage = LANG_CHINESE;
	private static String[] texts =
	{
		"新游戏",
		"继续游戏",
		"游戏商店",
		"游戏设置",
		"帮助说明",
		"关  于",
		"退  出",

		"流氓兔-2006世界杯\n示例工作室版权所有，中国地区独家发行\n示例工作室是示例网旗下知名手机游戏品牌\n示例网(Nasdaq: EXMP)是中国手机娱乐先锋门户和中国领先的2.5G 无线增值服务提供商\nwww.studio.example\n客服电话：\n000-00000000\nservice@studio.example",

		"游戏简介",
		"使用规则",
		"操作方法",
		"客服信息",
		"06年世界杯赛场风起云涌，绿茵场上各路诸强轮番角斗，我们爱搞怪的流氓兔也要来秀一下自己的非凡球技。别说，流氓兔穿上队服的样子还真是非常精神呢。他将在绿茵场上与宿敌熊爸爸展开激烈角逐，并最终获得比赛的胜利。",
		"整个在游戏方式上被分为了两大部分，分别是流氓兔的带球过人部分和流氓兔踢球射门的部分。两大部分的游戏方式不尽相同，但是在操作上都非常的简单，很容易上手。\n首先是游戏的第一部分，流氓兔的带球过人部分，流氓兔从中场开始带球奔跑，有一定的速度，在带球跑的过程中会出现一些球场上的障碍物来阻止它跑步前进，低处的障碍物需要跳起来躲避，高处的障碍物需要弯腰来闪开，如果被这些障碍物碰到的话就会影响流氓兔的跑动速度，流氓兔在带球跑动了几屏之后就会进入第二个阶段。在游戏的第二部分，站在禁区内的小羊会把酒瓶子抛向场地，流氓兔需要大力的踢出足球去撞击这些酒瓶子，这些酒瓶子会飞向站在球门前的熊爸爸，打中熊爸爸就会获得相应的分数，熊爸爸身上会画着靶子，他用巨大的身躯挡住了球门，流氓兔需要用这些酒瓶子来攻击熊爸爸。如果流氓兔在整个带球过程中被障碍物击中，那么就会获得一枚黄牌，若再次被击中就会获得红牌了，那么就只能从头开始本次带球了。\n游戏中带球过人部分也是会累计分数的，成功躲过每一个障碍物就会获得10分，如果碰到障碍物就会减10分，根据不同的完成时间也会获得一定的分数奖励。\n游戏完成后会统计兔币，玩家本场游戏所获得分数总和除以10就是本次所获得的兔币了。玩家可以用这些兔币去商店中购买玩家喜欢的物品。在每次比赛之前玩家可以选择是否启用自己在商店购买的道具和效果，在确认之后就无法在比赛之中进行更改了。只有完成了本次比赛后，重新开始新游戏才可以更改这些设置。",

		"菜单界面部分\n左软键：确定/选择\n右软键：返回\n导航键上:上移选择框\n导航键下：下移选择框\n导航键左：左移选择框\n导航键右：右移选择框\n确认键：确认/踢球\n数字键2：上移选择框\n数字键4：左移选择框\n数字键6：右移选择框\n数字键8：下移选择框\n数字键5：确定/选择\n游戏界面部分\n左软键：调出系统菜单/各级菜单确认\n导航键上：在带球部分，跳起动作\n导航键下：在带球部分，弯腰动作\n确认键：确认/踢球\n数字键2：在带球部分，跳起动作\n数字键8：在带球部分，弯腰动作\n数字键5：确认/踢球",
		"......4客服信息具体内容",

		"返回",
		"声音",

		"请稍候...",
		"简体中文",
		"英文",
		"法文",
		"德文",
		"意大利文",
		"西班牙文",
		"开",
		"关",
		"按5键更改",
		"语言",
		"排行榜",
		"回主菜单",
		"退出游戏"
	};

	/** The random number generator used in {@link #nextRandom()}. */
	private static Random random = new Random();
	public static String[] mapNames;
	public static String[] objectNames;
	public static String[] effectNames;
	public static byte[][] mapData;
	public static byte[][] objectData;
	public static byte[][] effectData;


	/**
	 * Saves the user's settings in a record store for future use.
	 */
	public static final void saveSettings()
	{
		try
		{
			// Same layout as accessRecordStore, so FootballGameCanvas.itemOwned must hold at most 10
			// entries or it overwrites the coins and sound slots.
			int[] data = new int[12];
			data[11] = soundEnabled ? 1 : 0;
			data[10] = (int) FootballGameCanvas.coins;
			for (int index = 0; index < FootballGameCanvas.itemOwned.length; index++)
			{
				data[index] = FootballGameCanvas.itemOwned[index];
			}
			accessRecordStore(false, data, SETUP_RECORD_NAME);
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * Loads the user's settings from a record store.
	 */
	public static final void loadSettings()
	{
		try
		{
			int[] data = accessRecordStore(true, null, SETUP_RECORD_NAME);
			// First run or unreadable store: the defaults stay in place.
			if (data == null)
			{
				return;
			}
			soundEnabled = data[11] != 0;
			FootballGameCanvas.coins = data[10];
			for (int index = 0; index < FootballGameCanvas.itemOwned.length; index++)
			{
				FootballGameCanvas.itemOwned[index] = data[index];
			}
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * Returns the corresponding text for a given identifier in the current language.
	 *
	 * @param id The text's identifier.
	 * @return The text.
	 */
	public static final String getText(int id)
	{
		// The check runs once per language change, after which loadedLanguage matches. Ids always
		// index the built-in table, and an id outside 0 to 31 throws.
		if (currentLanguage != loadedLanguage || texts == null)
		{
			updateLanguage();
		}
		return texts[id];
	}


	/**
	 * Gets an array of texts according to an array of identifiers in the current language.
	 *
	 * @param ids An array of identifiers.
	 * @return An array of strings with the corresponding texts in the current language.
	 */
	public static final String[] getTexts(short[] ids)
	{
		if (currentLanguage != loadedLanguage || texts == null)
		{
			updateLanguage();
		}
		// updateLanguage still runs for a null ids array.
		if (ids == null)
		{
			return null;
		}
		String[] names = new String[ids.length];
		for (int index = 0; index < ids.length; index++)
		{
			names[index] = texts[ids[index]];
		}
		return names;
	}


	/**
	 * Picks the code of the current language and marks that language as loaded.
	 * The built-in texts are not replaced.
	 */
	private static final void updateLanguage()
	{
		try
		{
			String code = "";
			switch (currentLanguage)
			{
				case LANG_CHINESE:
					code = "cn";
					break;

				case LANG_ENGLISH:
					code = "en";
					break;

				case LANG_FRENCH:
					code = "fr";
					break;

				case LANG_GERMAN:
					code = "de";
					break;

				case LANG_ITALIAN:
					code = "it";
					break;

				case LANG_SPANISH:
					code = "es";
					break;
			}
		}
		catch (Exception e)
		{
		}
		loadedLanguage = currentLanguage;
	}


	/**
	 * Loads a resource image.
	 *
	 * @param name The resource's name.
	 * @return The loaded image.
	 */
	public static final Image loadImage(String name)
	{
		// Returns null when the resource is missing or cannot be decoded.
		Image image = null;
		try
		{
			image = Image.createImage(name);
		}
		catch (Exception e)
		{
		}
		return image;
	}


	/**
	 * Generates a random integer.
	 *
	 * @return A randomly generated integer in the range [0, Integer.MAX_VALUE].
	 */
	public static int nextRandom()
	{
		// Shifting out the sign bit clears it, e.g. -1 (0xFFFFFFFF) becomes 0x7FFFFFFF, so the
		// result is never negative.
		return (random.nextInt() << 1) >>> 1;
	}


	/**
	 * Reads the user's settings from, or writes them to, a record store.
	 *
	 * @param read If the application wants to read or write on the record store.
	 * @param data The twelve integers to save to the record store.
	 * @param name The name of the record store.
	 * @return The twelve integers read, or null if nothing was read.
	 */
	public static final int[] accessRecordStore(boolean read, int[] data, String name)
	{
		int[] loadedData = null;
		if (data == null && !read)
		{
			return null;
		}
		if (!read)
		{
			try
			{
				// Writing always starts from an empty store, so every write goes through the
				// branch that adds record 1.
				RecordStore.deleteRecordStore(name);
			}
			catch (Exception e)
			{
			}
		}
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			// Reading a store that does not exist yet creates it empty and returns null.
			if (rs.getNumRecords() == 0)
			{
				if (!read)
				{
					ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(byteArray);
					// Fixed layout of 12 ints, 48 bytes: item flags from index 0, coins at 10,
					// sound at 11.
					for (int index = 0; index < 12; index++)
					{
						out.writeInt(data[index]);
					}
					byte[] rawData = byteArray.toByteArray();
					rs.addRecord(rawData, 0, rawData.length);
					byteArray.close();
					out.close();
				}
			}
			else
			{
				if (read)
				{
					// Settings live only in record 1, the first record ID a new store hands out.
					byte[] rawData = rs.getRecord(1);
					ByteArrayInputStream byteArray = new ByteArrayInputStream(rawData);
					DataInputStream in = new DataInputStream(byteArray);
					int[] readData = new int[12];
					for (int index = 0; index < 12; index++)
					{
						readData[index] = in.readInt();
					}
					loadedData = readData;
					byteArray.close();
					in.close();
				}
				else
				{
					ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(byteArray);
					for (int index = 0; index < 12; index++)
					{
						out.writeInt(data[index]);
					}
					byte[] rawData = byteArray.toByteArray();
					rs.setRecord(1, rawData, 0, rawData.length);
					byteArray.close();
					out.close();
				}
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return loadedData;
	}


	/**
	 * Reads a "PKG0" package: a UTF header, an int count, then count pairs of UTF name and int
	 * length, then the data blocks in the same order. Each block must be at most 32767 bytes,
	 * because its length is narrowed to a short.
	 */
	public static final byte[][] loadPackage(String name, int type)
	{
		byte[][] imgData = null;
		int size = 0;
		try
		{
			InputStream in = new Object().getClass().getResourceAsStream(name);
			DataInputStream data = new DataInputStream(in);
			if (0 != data.readUTF().compareTo("PKG0"))
			{
				return null;
			}
			size = data.readInt();
			// Once this is allocated, a later read failure returns the array with its unread
			// entries still null.
			imgData = new byte[size][];
			short[] lengths = new short[size];
			String[] names = new String[size];
			for (int index = 0; index < size; index++)
			{
				names[index] = data.readUTF();
				lengths[index] = (short) data.readInt();
			}
			for (int index = 0; index < size; index++)
			{
				imgData[index] = new byte[lengths[index]];
				data.readFully(imgData[index]);
			}
			// Names are kept per package type so findImage can pair them by index with the
			// matching data array; any other type keeps no names.
			switch (type)
			{
				case 0:
					mapNames = names;
					break;

				case 1:
					objectNames = names;
					break;

				case 2:
					effectNames = names;
					break;
			}
			data.close();
			in = null;
			data = null;
			return imgData;
		}
		catch (Exception e)
		{
		}
		return imgData;
	}


	public static final Image loadPackagedImage(String name)
	{
		Image image = null;
		try
		{
			// The second character picks the package, and the name after the first three
			// characters is looked up, e.g. "/m/a.png" finds "a.png" in the map package. Names
			// shorter than three characters throw, which gives null.
			if (name.substring(1, 2).equals("m"))
			{
				image = findImage(name.substring(3), mapNames, mapData);
			}
			else if (name.substring(1, 2).equals("o"))
			{
				image = findImage(name.substring(3), objectNames, objectData);
			}
			else if (name.substring(1, 2).equals("e"))
			{
				image = findImage(name.substring(3), effectNames, effectData);
			}
			else
			{
				image = Image.createImage(name);
			}
		}
		catch (Exception e)
		{
		}
		return image;
	}


	public static final Image findImage(String name, String[] names, byte[][] data)
	{
		Image img = null;
		// Returns the first match, or null when nothing matches. A null names array throws here,
		// and loadPackagedImage turns that into null.
		for (int index = 0; index < names.length; index++)
		{
			if (names[index].equals(name))
			{
				img = Image.createImage(data[index], 0, data[index].length);
				break;
			}
		}
		return img;
	}
}
