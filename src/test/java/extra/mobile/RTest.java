/*
 * Parses the aapt-generated R.java and checks each int it declares against the committed R class
 * by reflection.
 */
package extra.mobile;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** The committed R.java holds the numbers that aapt gives the resources in src/main/res. */
public class RTest {
	@Test
	public void committedNumbersMatchTheOnesAaptWrites() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/gen/extra/mobile/R.java")));
		// Group 1 catches a nested class header such as id; groups 2 and 3 catch a field name and
		// its hex value.
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+)=(0x\\p{XDigit}+);").matcher(generated);
		String type = null;
		int checked = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
				continue;
			}
			int committed = Class.forName("extra.mobile.R$" + type).getField(m.group(2)).getInt(null);
			assertEquals(type + "." + m.group(2), Integer.decode(m.group(3)).intValue(), committed);
			checked++;
		}
		// Exactly 180 matched fields, so a changed resource set or a pattern that stops matching
		// fails here.
		assertEquals(180, checked);
	}
}
