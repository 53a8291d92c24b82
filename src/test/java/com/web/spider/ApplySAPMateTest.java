/*
 * Runs ApplySAPMate.main end to end against a SpiderStub started in this JVM. Each test builds an
 * in-memory XSSF workbook, or passes JSON text, and writes any workbook to a temporary file. It
 * then calls main with the server URL, the path and a layout number and reads back the body the
 * stub accepted. The tests assert which cells of each layout land in which JSON fields. System.out
 * is swapped for a byte buffer around every test so printed results can be compared, while the
 * stub and the TLS trust settings are shared by the whole class.
 */
package com.web.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.SpiderStub;

/** Runs each job through ApplySAPMate.main against the SPIDER stand-in, started in this JVM. */
public class ApplySAPMateTest {

	/**
	 * Expected output is joined with the platform separator so it matches what println writes on
	 * any system.
	 */
	private static final String NL = System.lineSeparator();
	private static SpiderStub spider;
	private static String url;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * JUnit makes a new instance per test, so the buffer starts empty for each test; it keeps
	 * everything printed within one test unless reset.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;
	private XSSFWorkbook workbook;
	private XSSFSheet sheet;

	@BeforeClass
	public static void startSpider() throws Exception {
		// The trust store is set before any HTTPS call so the client accepts the stub's
		// certificate; KEY_STORE is a relative path, so the tests must run from the project root.
		System.setProperty("javax.net.ssl.trustStore", SpiderStub.KEY_STORE);
		System.setProperty("javax.net.ssl.trustStorePassword", SpiderStub.PASSWORD);
		// Port 0 lets the operating system choose a free port, and the URL is built from the port
		// actually bound.
		spider = new SpiderStub(0);
		url = "https://localhost:" + spider.port() + "/MR";
	}

	@AfterClass
	public static void stopSpider() {
		spider.stop();
	}

	@Before
	public void captureOut() throws Exception {
		stdout = System.out;
		// Auto-flush with UTF-8 matches the charset run() uses to decode the buffer.
		System.setOut(new PrintStream(out, true, "UTF-8"));
	}

	@After
	public void restoreOut() {
		// Restoring the real stream keeps later tests and the runner's own output out of the
		// buffer.
		System.setOut(stdout);
	}

	/** A new workbook of sheets 0 to sheetIndex, each with rows 0 to rows-1; row() fills the last. */
	private void sheet(int sheetIndex, int rows) {
		workbook = new XSSFWorkbook();
		for (int s = 0; s <= sheetIndex; s++) {
			sheet = workbook.createSheet();
			for (int r = 0; r < rows; r++) {
				sheet.createRow(r);
			}
		}
	}

	/** Fills row r from column, value pairs; a Number makes a numeric cell. */
	private void row(int r, Object... columnValues) {
		for (int i = 0; i < columnValues.length; i += 2) {
			// getRow returns null for a row that was never created or was removed, so r must be
			// below the row count given to sheet(); column arguments must be int values for the
			// Integer cast.
			XSSFCell cell = sheet.getRow(r).createCell((Integer) columnValues[i]);
			Object value = columnValues[i + 1];
			if (value instanceof Number) {
				// POI numeric cells hold doubles, so 12345 is stored as 12345.0.
				cell.setCellValue(((Number) value).doubleValue());
			} else {
				cell.setCellValue((String) value);
			}
		}
	}

	private String run(String... args) throws Exception {
		// The result is everything printed so far in this test, so callers check only the ending
		// or reset the buffer first.
		ApplySAPMate.main(args);
		return out.toString("UTF-8");
	}

	private String write() throws Exception {
		// newFile fails if the name already exists, so write() can be called only once per test.
		File file = folder.newFile("mr.xlsx");
		try (FileOutputStream os = new FileOutputStream(file)) {
			workbook.write(os);
		}
		return file.getPath();
	}

	/** Sends the workbook with the layout, checks OK, and returns what the stand-in accepted. */
	private JSONObject send(String layout) throws Exception {
		String path = write();
		// accepted is shared by all tests, so the new entry is found by the count taken before the
		// run rather than by position.
		int before = spider.accepted.size();
		assertTrue(run(url, path, layout).endsWith("OK"));
		assertEquals(before + 1, spider.accepted.size());
		return new JSONObject(spider.accepted.get(before));
	}

	private static void assertHeader(JSONObject mr, String contract, String so, String wbs, String bomType,
			String responsible, int items) {
		assertEquals(contract, mr.getString("ContractNumber"));
		assertEquals(so, mr.getString("SO"));
		assertEquals(wbs, mr.getString("WBS"));
		assertEquals(bomType, mr.getString("BOMType"));
		assertEquals(responsible, mr.getString("Responsible"));
		assertEquals(items, mr.getJSONArray("MRITEMS").length());
	}

	private static JSONObject item(JSONObject mr, int index) {
		return mr.getJSONArray("MRITEMS").getJSONObject(index);
	}

	@Test
	public void jsonTextIsSentAsItIs() throws Exception {
		String json = "{\"ContractNumber\":\"C0\",\"SO\":\"S0\",\"WBS\":\"W0\",\"BOMType\":\"PPE List\","
				+ "\"MRITEMS\":[{\"MATERIAL_NO\":\"M1\"},{\"MATERIAL_NO\":\"M2\"}]}";
		// No layout argument is passed, and the stub must receive exactly the same string, so JSON
		// text is expected to go out unchanged.
		assertTrue(run(url, json).endsWith("OK"));
		assertEquals(json, spider.accepted.get(spider.accepted.size() - 1));
	}

	@Test
	public void layout1MapsColumnsInOrderKeepsNumbersAndReadsPastAMissingRow() throws Exception {
		sheet(0, 5);
		row(0, 1, "C1", 5, 12345, 7, "Subcontract list");
		row(1, 1, "S1", 5, "E1");
		row(3, 1, "M1", 2, "Z1", 3, 2, 12, "B1");
		row(4, 1, "M2", 9, "Desc EN", 10, 7);
		sheet.removeRow(sheet.getRow(2)); // a spacer row that was never written
		JSONObject mr = send("1");
		// The WBS cell is numeric 12345 but is expected as the string "12345", so numeric header
		// cells are expected without a trailing ".0".
		assertHeader(mr, "C1", "S1", "12345", "Subcontract list", "", 2);
		JSONObject first = item(mr, 0);
		assertEquals("M1", first.getString("MATERIAL_NO"));
		assertEquals("Z1", first.getString("Domain_ZSB_DrawingNumber"));
		// Unlike header cells, a numeric item cell is expected to stay a JSON number.
		assertTrue(first.get("Sets") instanceof Number);
		assertEquals(2, first.getDouble("Sets"), 0);
		assertEquals("B1", first.getString("Manufacturer_Brand"));
		// No cell was written for this field in row 3, so an empty cell is expected to become an
		// empty string.
		assertEquals("", first.getString("QtyInBOM"));
		// WBSElement comes from header row 1, column 5, and is expected on every item, not only
		// the first.
		assertEquals("E1", first.getString("WBSElement"));
		JSONObject second = item(mr, 1);
		assertEquals("Desc EN", second.getString("MATERIAL_DESC_EN"));
		assertEquals(7, second.getDouble("OrderQty"), 0);
		assertEquals("E1", second.getString("WBSElement"));
	}

	@Test
	public void layout2SkipsColumn2() throws Exception {
		sheet(0, 5);
		row(0, 1, "C2", 5, "W2", 7, "Ann");
		row(1, 1, 778, 5, "Long delivery list");
		// Here the drawing number is read from column 3, while layout 1 reads it from column 2.
		row(3, 1, "M1", 2, "skipped", 3, "Z1", 14, "E1");
		row(4, 1, "M2", 10, "Desc EN", 11, 4);
		JSONObject mr = send("2");
		assertHeader(mr, "C2", "778", "W2", "Long delivery list", "Ann", 2);
		assertEquals("M1", item(mr, 0).getString("MATERIAL_NO"));
		assertEquals("Z1", item(mr, 0).getString("Domain_ZSB_DrawingNumber"));
		assertEquals("E1", item(mr, 0).getString("WBSElement"));
		assertEquals("Desc EN", item(mr, 1).getString("MATERIAL_DESC_EN"));
		assertEquals(4, item(mr, 1).getDouble("OrderQty"), 0);
	}

	@Test
	public void layout3ReadsTheSecondSheet() throws Exception {
		// Layout 3 reads the second sheet (index 1), with header cells in columns 2, 8 and 10 and
		// items from row 5.
		sheet(1, 7);
		row(0, 2, "C3", 8, "W3", 10, "Ele Purchase Order");
		row(1, 2, "S3", 8, "E3");
		row(5, 3, "M1", 8, "Cable", 12, 5, 19, "m");
		row(6, 3, "M2", 4, "V2", 10, "Brand");
		JSONObject mr = send("3");
		assertHeader(mr, "C3", "S3", "W3", "Ele Purchase Order", "", 2);
		JSONObject first = item(mr, 0);
		assertEquals("M1", first.getString("MATERIAL_NO"));
		assertEquals("Cable", first.getString("MATERIAL_DESC_EN"));
		assertEquals(5, first.getDouble("OrderQty"), 0);
		assertEquals("m", first.getString("Unit"));
		assertEquals("E3", first.getString("WBSElement"));
		assertEquals("V2", item(mr, 1).getString("Version"));
		assertEquals("Brand", item(mr, 1).getString("Manufacturer_Brand"));
	}

	@Test
	public void layout4CarriesTheDrawingNumberDown() throws Exception {
		sheet(0, 11);
		row(3, 1, "C4", 12, "W4");
		row(4, 1, "S4", 12, "VW Spare List");
		// Row 7 has a drawing number but no material, and it is expected to yield no item; its A1
		// carries down to M1 below.
		row(7, 3, "A1");
		row(8, 1, "M1", 4, "part", 12, 3, 17, "E1");
		// A row holding only a material number is expected to be dropped, so the second item is M3
		// and the count is 2.
		row(9, 1, "M2");
		row(10, 1, "M3", 3, "A2", 4, "part", 6, "Nut");
		JSONObject mr = send("4");
		assertHeader(mr, "C4", "S4", "W4", "VW Spare List", "", 2);
		JSONObject first = item(mr, 0);
		assertEquals("M1", first.getString("MATERIAL_NO"));
		assertEquals("A1", first.getString("Domain_ZSB_DrawingNumber"));
		assertEquals(3, first.getDouble("QtyInBOM"), 0);
		// No unit cell was written in row 8, yet "each" is expected.
		assertEquals("each", first.getString("Unit"));
		assertEquals("E1", first.getString("WBSElement"));
		JSONObject second = item(mr, 1);
		assertEquals("M3", second.getString("MATERIAL_NO"));
		assertEquals("A2", second.getString("Domain_ZSB_DrawingNumber"));
		assertEquals("Nut", second.getString("MATERIAL_DESC_EN"));
	}

	@Test
	public void layout5() throws Exception {
		sheet(0, 6);
		row(1, 1, "C5", 7, "W5");
		row(2, 1, "S5", 7, "Daimler Spare list");
		row(4, 1, "M1", 5, "D1", 13, 6, 16, "E1");
		row(5, 1, "M2", 14, "pc");
		JSONObject mr = send("5");
		assertHeader(mr, "C5", "S5", "W5", "Daimler Spare list", "", 2);
		assertEquals("D1", item(mr, 0).getString("DrawingNo"));
		assertEquals(6, item(mr, 0).getDouble("OrderQty"), 0);
		assertEquals("E1", item(mr, 0).getString("WBSElement"));
		assertEquals("M2", item(mr, 1).getString("MATERIAL_NO"));
		assertEquals("pc", item(mr, 1).getString("Unit"));
	}

	@Test
	public void layout6() throws Exception {
		sheet(0, 6);
		row(0, 1, "C6", 7, "W6", 9, "Ele Spare List");
		row(1, 1, "S6", 7, "E6");
		row(4, 1, "M1", 9, 8, 12, "Brand");
		row(5, 1, "M2", 5, "Spec", 11, "pc");
		JSONObject mr = send("6");
		assertHeader(mr, "C6", "S6", "W6", "Ele Spare List", "", 2);
		assertEquals(8, item(mr, 0).getDouble("QtyInBOM"), 0);
		assertEquals("Brand", item(mr, 0).getString("Manufacturer_Brand"));
		assertEquals("E6", item(mr, 0).getString("WBSElement"));
		assertEquals("Spec", item(mr, 1).getString("Specification"));
		assertEquals("pc", item(mr, 1).getString("Unit"));
	}

	@Test
	public void layout7() throws Exception {
		sheet(0, 5);
		row(0, 2, "C7", 6, "W7", 8, "NSP List");
		row(1, 2, "S7", 6, "E7");
		row(3, 1, "M1", 11, "zinc", 12, "not read");
		row(4, 1, "M2", 10, 9);
		JSONObject mr = send("7");
		assertHeader(mr, "C7", "S7", "W7", "NSP List", "", 2);
		assertEquals("zinc", item(mr, 0).getString("SurfaceTreatment"));
		// Column 12 holds text, but an empty Manufacturer_Brand is expected for layout 7.
		assertEquals("", item(mr, 0).getString("Manufacturer_Brand"));
		assertEquals("E7", item(mr, 0).getString("WBSElement"));
		assertEquals(9, item(mr, 1).getDouble("OrderQty"), 0);
	}

	@Test
	public void aBomTypeNoLayoutTakesSendsNothing() throws Exception {
		sheet(1, 5);
		for (int s = 0; s < 2; s++) {
			// every layout's BOMType cell holds a type that none takes
			sheet = workbook.getSheetAt(s);
			// The cells that the different layouts read as BOMType are filled on both sheets, so
			// no layout can find a type it takes.
			row(0, 7, "Other list", 8, "Other list", 9, "Other list", 10, "Other list");
			row(1, 5, "Other list");
			row(2, 7, "Other list");
			row(4, 12, "Other list");
		}
		String path = write();
		int before = spider.accepted.size();
		for (String layout : new String[] { "1", "2", "3", "4", "5", "6", "7" }) {
			// Resetting before each run makes every comparison see only that run's output.
			out.reset();
			assertEquals("数据错误" + NL + "Get excel data fail" + NL, run(url, path, layout));
		}
		// The count is unchanged, so a failed read must send no request that the stub accepts.
		assertEquals(before, spider.accepted.size());
	}

	@Test
	public void aRefusedBodyPrintsTheServersMessage() throws Exception {
		// The body lacks MRITEMS, so the stub answers Code 0 with this message, and main is
		// expected to print it as its last line.
		assertTrue(run(url, "{\"ContractNumber\":\"C0\",\"SO\":\"S0\",\"WBS\":\"W0\",\"BOMType\":\"PPE List\"}")
				.endsWith(NL + "MRITEMS is missing or empty" + NL));
	}
}
