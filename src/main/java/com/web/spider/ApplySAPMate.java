/*
 * Turns a bill-of-materials workbook in one of seven fixed layouts into a JSON payload and posts
 * it over HTTPS, or posts a JSON string given on the command line unchanged. main picks a builder
 * by the third argument. Each builder opens the .xlsx file, reads header values from fixed cells,
 * and rejects the sheet unless its BOMType cell holds one of the strings that builder accepts; it
 * then turns each data row into an object in the MRITEMS array. A builder returns an empty string
 * on rejection or I/O failure, and main then skips sending. send installs the default TLS socket
 * factory, writes the body and prints a short verdict from the reply's Code field.
 */
package com.web.spider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and no state is kept between calls; each builder reopens its file and
 * builds its JSON from scratch, so the builders can be called in any order.
 */
public class ApplySAPMate {
	
	/*
	 * 使用平台默认的信任库校验服务器证书及主机名
	 */
	private static void useDefaultTrustStore() {
		try {
			// Passing null key and trust managers to init makes the context use the JVM's default
			// key store and trust store, so server certificates are checked against the platform's
			// certificate authorities.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			// This sets the factory for every HttpsURLConnection created afterwards in the JVM,
			// not only the one in send, which is why it has to run before openConnection.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			// On failure only the stack trace is printed; send still opens its connection with
			// whatever default factory was already in place.
			e.printStackTrace();
		}		
	}
	
	/*
	 * 发送POST请求，paraJson为POST请求参数，json格式
	 */
	private static void send(String urlStr, String paraJson) throws Exception {
		
    	URL url = null;
    	try {
    		url = new URL(urlStr);
    		// Must come before openConnection, since a connection takes the default socket factory
    		// at the moment it is created.
    		useDefaultTrustStore();
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            
            // setDoOutput(true) is required before getOutputStream can be used, and together with
            // setRequestMethod it makes this a POST that carries the JSON body.
            conn.setDoOutput(true);  
            conn.setDoInput(true);  
            conn.setUseCaches(false);  
            conn.setRequestMethod("POST");  
            conn.setRequestProperty("Content-type", "application/json;charset=UTF-8");  
            conn.setRequestProperty("Token", "YOUR_TOKEN");
            
            conn.connect();
            
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());  
            // The body is encoded as UTF-8 to match the charset declared in the Content-type
            // header, so non-ASCII text in the payload reaches the server intact.
            out.write(paraJson.getBytes("utf-8"));  
            out.flush();  
            out.close();

            
            // For an HTTP error status getInputStream throws an IOException, so the body of a 4xx
            // or 5xx reply is not read here; the catch below prints the exception message instead.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            StringBuffer sb = new StringBuffer();
            String line;
            // readLine drops line breaks, so a multi-line reply is joined into one string with no
            // separators before it is parsed.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            
            // sb is never null here, so this only tells an empty reply from a non-empty one; an
            // empty reply is printed as a blank line.
            if (sb != null && !sb.toString().equals("")) {
            	String fail_str = "";
            	String success_str = "";
            	// A reply that is not a JSON object makes this constructor throw, which lands in
            	// the catch below rather than in the raw-reply branch.
            	JSONObject json = new JSONObject(sb.toString());
            	if (json != null && json.has("Code")) {
            		int code = json.getInt("Code");
            		// Codes 0 and 2 both count as failure and 1 as success. For example,
            		// {"Code":1,"Message":"saved"} prints OK, {"Code":2,"Message":"bad SO"} prints
            		// bad SO, and {"Code":3} falls to default and prints the whole reply.
            		switch (code) {
            		case 0:
            		case 2:
            			fail_str = json.getString("Message");
            			break;
            		case 1:
            			success_str = json.getString("Message");
            			break;
            		default:
            			break;
            		}
            	}
            	
            	// Failure is checked before success. If the matching Message is an empty string,
            	// neither value is set and the raw reply is printed, just as for an unknown Code
            	// or a reply without Code.
            	if (!fail_str.equals("")) {
            		System.out.println(fail_str);
            	} else if (!success_str.equals("")) {
            		// print, not println, so OK is written without a trailing newline.
            		System.out.print("OK");
            	} else {
            		System.out.println(sb);
            	}
            } else {
            	System.out.println(sb);
            }
            
            // 断开连接
            conn.disconnect();
    	}
		catch (Exception e) {
		    // Exceptions are printed and swallowed here, so the throws clause never passes one up
		    // and main's catch does not see send's failures.
		    e.printStackTrace();
		    System.out.println(e.getMessage());
		}
    	
	}
	
	/*
	 * 处理excel文件，读取mate数据，并转换为Json格式数据，用于发送给SPIDER服务器
	 * type 1
	 */
	private static String sendExcelInfoToSPIDER_1(String excelPath) {
		
		// Stays empty unless the whole workbook is read, so an I/O failure reaches main as an
		// empty string, which main reports as a failed read.
		String paraJson = "";
		
		String ContractNumber = "";
		String SO = "";
		String WBS = "";
		String BOMType = "";
		String WBSElement = "";
		try {
			JSONObject rootJson = new JSONObject();
			
			FileInputStream input = new FileInputStream(excelPath);
			// XSSFWorkbook parses the .xlsx format and loads the whole workbook into memory before
			// any cell is read.
			XSSFWorkbook wb = new XSSFWorkbook(input);
			// Only the first sheet is read in this layout.
			XSSFSheet dataSheet = wb.getSheetAt(0);
			
			// Header layout for this type: row 0 holds the contract number in column B, WBS in F
			// and BOMType in H, and row 1 holds SO in B and the WBS element in F. A missing row or
			// cell leaves its value empty.
			XSSFRow one_row = dataSheet.getRow(0);
			XSSFCell cell = null;
			if (one_row != null) {
				cell = one_row.getCell(1);
				if (cell != null) {
					// getStringCellValue throws IllegalStateException on a numeric cell, so a
					// contract number stored as a number stops the build; that exception is not an
					// IOException, so it leaves this method and reaches main's catch.
					ContractNumber = cell.getStringCellValue();
				}
				
				cell = one_row.getCell(5);
				if (cell != null) {
					// CELL_TYPE_NUMERIC is the numeric cell-type constant shared by POI's cell
					// classes, so comparing it with an XSSF cell's type works here.
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						// A numeric cell becomes the number's text as Excel shows it, so 12345 is
						// sent as "12345".
						WBS = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						WBS = cell.getStringCellValue();
					}

				}
				
				cell = one_row.getCell(7);
				if (cell != null) {
					// BOMType is read as text only and is compared exactly below.
					BOMType = cell.getStringCellValue();
				}
				
			}
			one_row = dataSheet.getRow(1);
			if (one_row != null) {
				cell = one_row.getCell(1);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						SO = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						SO = cell.getStringCellValue();
					}
				}
				
				cell = one_row.getCell(5);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						WBSElement = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						WBSElement = cell.getStringCellValue();
					}
				}
			}
			
			// Header values go into the root before BOMType is checked, but a rejected sheet
			// returns an empty string, so the partly filled root is dropped.
			rootJson.put("ContractNumber", ContractNumber);
			rootJson.put("SO", SO);
			rootJson.put("WBS", WBS);
			rootJson.put("BOMType", BOMType);
			rootJson.put("Responsible", "");
			
			final String msItemKeys[] = {	"MATERIAL_NO",	"Domain_ZSB_DrawingNumber",	
											"Sets",	"QtyInBOM",	"DrawingNo",
											"Version",	"Specification",  "MATERIAL_DESC_ZH",
											"MATERIAL_DESC_EN",	"OrderQty",	"Unit", "Manufacturer_Brand"
										};
			
			int columnCnt = 0;
			// The match is exact and case-sensitive, with the strings spelled just as they appear
			// here; a type cell that differs by a letter or a trailing space is rejected.
			if (BOMType.equals("PPE List") || BOMType.equals("Subcontract list") || BOMType.equals("Material dstribution list")) {
				// 13 is one past the last item column: j runs from 1 to 12, so column B maps to
				// msItemKeys[0] (MATERIAL_NO) and column M to msItemKeys[11] (Manufacturer_Brand),
				// using all 12 keys exactly. Raising it without adding keys would index past the
				// array.
				columnCnt = 4 + 9;
			} else {
				// An error message is printed and an empty string is returned, which main treats
				// as a failed read, so nothing is sent.
				System.out.println("数据错误");
				return "";
			}
			
			// This is one past the last row's index. Rows that getRow returns as null are skipped
			// and add no item.
			int lineCnt = dataSheet.getLastRowNum() + 1;
	
			JSONArray MRITEMS = new JSONArray();
			JSONObject MRITEMS_obj = null;
			
			// Data starts at row 4 (index 3)
			for (int i=3; i< lineCnt; i++) {
				// A new object is made for every row index, but it is kept only when the row
				// exists.
				MRITEMS_obj = new JSONObject();
			
				one_row = dataSheet.getRow(i);	
				if (one_row != null) {
					for (int j=1; j<columnCnt; j++) {
						cell = one_row.getCell(j);
						if (cell != null) {
							if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
								// Numeric item cells go in as JSON numbers, unlike the header
								// cells above, which are turned into text; text, blank and other
								// cells go through getStringCellValue.
								MRITEMS_obj.put(msItemKeys[j-1], cell.getNumericCellValue());
							} else {
								MRITEMS_obj.put(msItemKeys[j-1], cell.getStringCellValue());
							}
						} else {
							// A missing cell still gets its key with an empty value, so every item
							// carries the same key set.
							MRITEMS_obj.put(msItemKeys[j-1], "");
						}
					}
	
					// These fixed fields follow the column keys: SurfaceTreatment is always blank,
					// and every item shares the single WBS element from the header.
					MRITEMS_obj.put("SurfaceTreatment", "");
					MRITEMS_obj.put("WBSElement", WBSElement);
					MRITEMS.put(MRITEMS_obj);
				}
			}
			// putOnce adds the array under a key the root does not hold yet; the array may be
			// empty when there are no data rows, and it is still sent.
			rootJson.putOnce("MRITEMS", MRITEMS);
			
			paraJson = rootJson.toString();
			
			input.close();
	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns the JSON text of one root object holding the header fields and MRITEMS, or an
		// empty string.
		return paraJson;
	}
	
	/*
	 * 处理excel文件，读取mate数据，并转换为Json格式数据，用于发送给SPIDER服务器
	 * type 2
	 */
	private static String sendExcelInfoToSPIDER_2(String excelPath) {
		
		String paraJson = "";
		String ContractNumber = "";
		String SO = "";
		String WBS = "";
		String BOMType = "";
		String Responsible = "";
		try {
			JSONObject rootJson = new JSONObject();
			
			FileInputStream input = new FileInputStream(excelPath);
			XSSFWorkbook wb = new XSSFWorkbook(input);
			XSSFSheet dataSheet = wb.getSheetAt(0);
			
			// This header differs from type 1: row 0 column H holds Responsible, and BOMType sits
			// in row 1 column F, where type 1 keeps the WBS element. There is no header WBS
			// element.
			XSSFRow one_row = dataSheet.getRow(0);
			XSSFCell cell = null;
			if (one_row != null) {
				cell = one_row.getCell(1);
				if (cell != null) {
					ContractNumber = cell.getStringCellValue();
				}
				
				cell = one_row.getCell(5);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						WBS = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						WBS = cell.getStringCellValue();
					}

				}
				
				cell = one_row.getCell(7);
				if (cell != null) {
					Responsible = cell.getStringCellValue();
				}
			}
			one_row = dataSheet.getRow(1);
			if (one_row != null) {
				cell = one_row.getCell(1);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						SO = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						SO = cell.getStringCellValue();
					}
				}
				
				cell = one_row.getCell(5);
				if (cell != null) {
					BOMType = cell.getStringCellValue();
				}
			}
			
			rootJson.put("ContractNumber", ContractNumber);
			rootJson.put("SO", SO);
			rootJson.put("WBS", WBS);
			rootJson.put("BOMType", BOMType);
			// Unlike types 1 and 3 to 7, Responsible here comes from the sheet instead of being
			// left blank.
			rootJson.put("Responsible", Responsible);
			
			final String msItemKeys[] = {	"Domain_ZSB_DrawingNumber",	
											"Sets",	"QtyInBOM",	"DrawingNo",
											"Version",	"Specification",  "MATERIAL_DESC_ZH",
											"MATERIAL_DESC_EN",	"OrderQty",	"Unit", "Manufacturer_Brand",
											"WBSElement"
										};
			
			int columnCnt = 0;
			if (BOMType.equals("Long delivery list")) {
				// 15 is one past the last column read: j runs from 3 to 14 and maps to
				// msItemKeys[j-3], so column D gives Domain_ZSB_DrawingNumber and column O gives
				// WBSElement, with 12 keys for 12 columns.
				columnCnt = 2 + 13;
			} else {
				System.out.println("数据错误");
				return "";
			}
			
			int lineCnt = dataSheet.getLastRowNum() + 1;
						
			JSONArray MRITEMS = new JSONArray();
			JSONObject MRITEMS_obj = null;
			
			// Data starts at row 4 (index 3)
			for (int i=3; i< lineCnt; i++) {
				MRITEMS_obj = new JSONObject();
			
				one_row = dataSheet.getRow(i);	
				if (one_row != null) {
					// MATERIAL_NO comes from column B on its own. Column C is never read, which is
					// why the loop below starts at 3 and offsets the key index by 3.
					cell = one_row.getCell(1);
					if (cell != null) {
						if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
							MRITEMS_obj.put("MATERIAL_NO", cell.getNumericCellValue());
						} else {
							MRITEMS_obj.put("MATERIAL_NO", cell.getStringCellValue());
						}
					} else {
						MRITEMS_obj.put("MATERIAL_NO", "");
					}
					
					for (int j=3; j<columnCnt; j++) {
						cell = one_row.getCell(j);
						if (cell != null) {
							if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
								MRITEMS_obj.put(msItemKeys[j-3], cell.getNumericCellValue());
							} else {
								MRITEMS_obj.put(msItemKeys[j-3], cell.getStringCellValue());
							}
						} else {
							MRITEMS_obj.put(msItemKeys[j-3], "");
						}
					}
					
					// WBSElement is read per row from column O in the loop, so only
					// SurfaceTreatment is fixed here.
					MRITEMS_obj.put("SurfaceTreatment", "");

					MRITEMS.put(MRITEMS_obj);
				}
			}
			rootJson.putOnce("MRITEMS", MRITEMS);
			
			paraJson = rootJson.toString();			
			
			input.close();
	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return paraJson;
	}
	
	/**
	 * Copies one cell into MRITEMS_obj under msItemKey: a numeric cell as a JSON number, a missing
	 * cell as an empty string, and any other cell through getStringCellValue, which throws
	 * IllegalStateException for boolean cells and for formulas without a string result. The row
	 * must not be null, so callers check it first.
	 */
	private static void getCellValue(XSSFRow one_row, int j, JSONObject MRITEMS_obj, String msItemKey) {
		XSSFCell cell;
		
		cell = one_row.getCell(j);
		if (cell != null) {
			if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
				MRITEMS_obj.put(msItemKey, cell.getNumericCellValue());
			} else {
				MRITEMS_obj.put(msItemKey, cell.getStringCellValue());
			}
		} else {
			MRITEMS_obj.put(msItemKey, "");
		}
	}
	
	/*
	 * 处理excel文件，读取mate数据，并转换为Json格式数据，用于发送给SPIDER服务器
	 * type 3
	 */
	private static String sendExcelInfoToSPIDER_3(String excelPath) {
		
		String paraJson = "";
		
		String ContractNumber = "";
		String SO = "";
		String WBS = "";
		String BOMType = "";
		String WBSElement = "";
		try {
			JSONObject rootJson = new JSONObject();
			
			FileInputStream input = new FileInputStream(excelPath);
			XSSFWorkbook wb = new XSSFWorkbook(input);
			// Reads the second sheet (index 1), unlike the other layouts; a workbook with only one
			// sheet makes getSheetAt throw IllegalArgumentException, which reaches main's catch.
			XSSFSheet dataSheet = wb.getSheetAt(1);
			
			XSSFRow one_row = dataSheet.getRow(0);
			XSSFCell cell = null;
			if (one_row != null) {
				cell = one_row.getCell(2);
				if (cell != null) {
					ContractNumber = cell.getStringCellValue();
				}
				
				cell = one_row.getCell(8);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						WBS = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						WBS = cell.getStringCellValue();
					}
				}
				
				cell = one_row.getCell(10);
				if (cell != null) {
					BOMType = cell.getStringCellValue();
				}	
			}
			
			one_row = dataSheet.getRow(1);
			if (one_row != null) {
				cell = one_row.getCell(2);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						SO = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						SO = cell.getStringCellValue();
					}
				}
				
				cell = one_row.getCell(8);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						WBSElement = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						WBSElement = cell.getStringCellValue();
					}
				}
			}

			// The type check comes after the whole header is read and before anything is put into
			// rootJson, and it accepts either of two values.
			if (BOMType.equals("Ele long list") || BOMType.equals("Ele Purchase Order")) {
				rootJson.put("ContractNumber", ContractNumber);
				rootJson.put("SO", SO);
				rootJson.put("WBS", WBS);
				rootJson.put("BOMType", BOMType);
				rootJson.put("Responsible", "");
						
				int lineCnt = dataSheet.getLastRowNum() + 1;
				JSONArray MRITEMS = new JSONArray();
				JSONObject MRITEMS_obj = null;
				
				// Item rows start at index 5 (row 6); lineCnt is one past the last row's index, as
				// in the other layouts.
				for (int i=5; i< lineCnt; i++) {
					MRITEMS_obj = new JSONObject();
				
					one_row = dataSheet.getRow(i);	
					if (one_row != null) {
						getCellValue(one_row, 3, MRITEMS_obj, "MATERIAL_NO");
						getCellValue(one_row, 4, MRITEMS_obj, "Version");
						getCellValue(one_row, 12, MRITEMS_obj, "QtyInBOM");
						getCellValue(one_row, 12, MRITEMS_obj, "OrderQty");
						getCellValue(one_row, 9, MRITEMS_obj, "Specification");
						getCellValue(one_row, 8, MRITEMS_obj, "MATERIAL_DESC_ZH");
						getCellValue(one_row, 8, MRITEMS_obj, "MATERIAL_DESC_EN");
						getCellValue(one_row, 19, MRITEMS_obj, "Unit");
						getCellValue(one_row, 10, MRITEMS_obj, "Manufacturer_Brand");
						
						MRITEMS_obj.put("Domain_ZSB_DrawingNumber", "");
						MRITEMS_obj.put("DrawingNo", "");
						MRITEMS_obj.put("SurfaceTreatment", "");
						// Sets is the text "1", not a number, in every item of this layout.
						MRITEMS_obj.put("Sets", "1");
						MRITEMS_obj.put("WBSElement", WBSElement);
						
						MRITEMS.put(MRITEMS_obj);
					}
				}
				rootJson.putOnce("MRITEMS", MRITEMS);
				
				paraJson = rootJson.toString();
				
				input.close();
			} else {
				System.out.println("数据错误");
				return "";
			}
	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return paraJson;
	}

/*
 * 处理excel文件，读取mate数据，并转换为Json格式数据，用于发送给SPIDER服务器
 * type 4
 */
	private static String sendExcelInfoToSPIDER_4(String excelPath) {

		String paraJson = "";

		String ContractNumber = "";
		String SO = "";
		String WBS = "";
		String BOMType = "";

		try {
			JSONObject rootJson = new JSONObject();

			FileInputStream input = new FileInputStream(excelPath);
			XSSFWorkbook wb = new XSSFWorkbook(input);
			XSSFSheet dataSheet = wb.getSheetAt(0);

			// The header sits lower in this layout: row 3 holds the contract number in column B
			// and WBS in column M, and row 4 holds SO in B and BOMType in M. There is no header
			// WBS element; it comes per row from column R.
			XSSFRow one_row = dataSheet.getRow(3);
			XSSFCell cell = null;
			if (one_row != null) {
				cell = one_row.getCell(1);
				if (cell != null) {
					ContractNumber = cell.getStringCellValue();
				}

				cell = one_row.getCell(12);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						WBS = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						WBS = cell.getStringCellValue();
					}
				}

			}

			one_row = dataSheet.getRow(4);
			if (one_row != null) {
				cell = one_row.getCell(1);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						SO = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						SO = cell.getStringCellValue();
					}
				}

				cell = one_row.getCell(12);
				if (cell != null) {
					BOMType = cell.getStringCellValue();
				}
			}

			if (BOMType.equals("VW Spare List")) {
				rootJson.put("ContractNumber", ContractNumber);
				rootJson.put("SO", SO);
				rootJson.put("WBS", WBS);
				rootJson.put("BOMType", BOMType);
				rootJson.put("Responsible", "");

				int lineCnt = dataSheet.getLastRowNum() + 1;
				// Holds the last non-empty column D value across rows, so it is declared outside
				// the loop. It starts empty, so items before the first filled D cell get an empty
				// Domain_ZSB_DrawingNumber.
				String Domain_ZSB_DrawingNumber_start = "";
				String Domain_ZSB_DrawingNumber_end = "";
				String E_column_str = "";
				JSONArray MRITEMS = new JSONArray();
				JSONObject MRITEMS_obj = null;

				// Item rows start at index 7 (row 8).
				for (int i = 7; i < lineCnt; i++) {
					MRITEMS_obj = new JSONObject();

					one_row = dataSheet.getRow(i);
					if (one_row != null) {
						// Get Domain_ZSB_DrawingNumber value
						Domain_ZSB_DrawingNumber_end = "";
						// Both per-row values are reset for each row, so a missing cell reads as
						// empty instead of keeping the previous row's text; only the _start value
						// carries over between rows.
						E_column_str = "";
						cell = one_row.getCell(3);
						if (cell != null) {
							// Columns D and E are read as text only; a numeric cell there throws
							// IllegalStateException, which leaves this method and reaches main's
							// catch.
							Domain_ZSB_DrawingNumber_end = cell.getStringCellValue();
						}

						// Get E column str value
						cell = one_row.getCell(4);
						if (cell != null) {
							E_column_str = cell.getStringCellValue();
						}

						// Example: row 8 has D = "A-10" and an empty E, so no item is made but the
						// carried value becomes "A-10". Row 9 has an empty D and a filled E, so
						// its item gets Domain_ZSB_DrawingNumber "A-10" while its own DrawingNo is
						// empty. A row with both filled uses its own D, since the carried value is
						// updated first.
						if (!Domain_ZSB_DrawingNumber_end.equals("")) {
							Domain_ZSB_DrawingNumber_start = Domain_ZSB_DrawingNumber_end;
						}

						// Only rows with text in column E become items; every other row only
						// updates the carried value.
						if (!E_column_str.equals("")) {
							MRITEMS_obj.put("Sets", "1");
							getCellValue(one_row, 1, MRITEMS_obj, "MATERIAL_NO");
							MRITEMS_obj.put("Domain_ZSB_DrawingNumber", Domain_ZSB_DrawingNumber_start);
							getCellValue(one_row, 12, MRITEMS_obj, "QtyInBOM");
							getCellValue(one_row, 12, MRITEMS_obj, "OrderQty");
							getCellValue(one_row, 3, MRITEMS_obj, "DrawingNo");
							getCellValue(one_row, 2, MRITEMS_obj, "Version");
							getCellValue(one_row, 15, MRITEMS_obj, "Specification");
							getCellValue(one_row, 7, MRITEMS_obj, "MATERIAL_DESC_ZH");
							getCellValue(one_row, 6, MRITEMS_obj, "MATERIAL_DESC_EN");
							
							// Unit is always "each" in this layout, not read from the sheet.
							MRITEMS_obj.put("Unit", "each");
							getCellValue(one_row, 9, MRITEMS_obj, "Manufacturer_Brand");
							MRITEMS_obj.put("SurfaceTreatment", "");						
							// The WBS element comes from column R of each row.
							getCellValue(one_row, 17, MRITEMS_obj, "WBSElement");

							MRITEMS.put(MRITEMS_obj);
						}
					}
				}
				rootJson.putOnce("MRITEMS", MRITEMS);

				paraJson = rootJson.toString();

				input.close();
			} else {
				System.out.println("数据错误");
				return "";
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return paraJson;
	}
	
	/*
	 * 处理excel文件，读取mate数据，并转换为Json格式数据，用于发送给SPIDER服务器
	 * type 5
	 */
	private static String sendExcelInfoToSPIDER_5(String excelPath) {
	
		String paraJson = "";
		
		String ContractNumber = "";
		String SO = "";
		String WBS = "";
		String BOMType = "";
		
		try {
			JSONObject rootJson = new JSONObject();
			
			FileInputStream input = new FileInputStream(excelPath);
			XSSFWorkbook wb = new XSSFWorkbook(input);
			XSSFSheet dataSheet = wb.getSheetAt(0);
			
			// Header rows are 1 and 2: the contract number is in row 1 column B and WBS in row 1
			// column H, and SO is in row 2 column B and BOMType in row 2 column H.
			XSSFRow one_row = dataSheet.getRow(1);
			XSSFCell cell = null;
			if (one_row != null) {
				cell = one_row.getCell(1);
				if (cell != null) {
					ContractNumber = cell.getStringCellValue();
				}
				
				cell = one_row.getCell(7);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						WBS = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						WBS = cell.getStringCellValue();
					}
				}
			}
				
			one_row = dataSheet.getRow(2);
			if (one_row != null) {
				cell = one_row.getCell(1);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						SO = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						SO = cell.getStringCellValue();
					}
				}
				
				cell = one_row.getCell(7);
				if (cell != null) {
					BOMType = cell.getStringCellValue();
				}
			}

			// Exact, case-sensitive match against the single type this layout accepts.
			if (BOMType.equals("Daimler Spare list")) {
				rootJson.put("ContractNumber", ContractNumber);
				rootJson.put("SO", SO);
				rootJson.put("WBS", WBS);
				rootJson.put("BOMType", BOMType);
				rootJson.put("Responsible", "");
				
				int lineCnt = dataSheet.getLastRowNum() + 1;
						
				JSONArray MRITEMS = new JSONArray();
				JSONObject MRITEMS_obj = null;
				
				// Data starts at row 5 (index 4)
				for (int i=4; i< lineCnt; i++) {
					MRITEMS_obj = new JSONObject();
				
					one_row = dataSheet.getRow(i);	
					if (one_row != null) {
						
						MRITEMS_obj.put("Sets", "1");	
						getCellValue(one_row, 1, MRITEMS_obj, "MATERIAL_NO");
						MRITEMS_obj.put("Domain_ZSB_DrawingNumber", "");
						// Column N feeds both quantities; Domain_ZSB_DrawingNumber is always
						// blank, and WBSElement comes per row from column Q.
						getCellValue(one_row, 13, MRITEMS_obj, "QtyInBOM");
						getCellValue(one_row, 13, MRITEMS_obj, "OrderQty");
						getCellValue(one_row, 5, MRITEMS_obj, "DrawingNo");
						getCellValue(one_row, 2, MRITEMS_obj, "Version");
						getCellValue(one_row, 11, MRITEMS_obj, "Specification");
						getCellValue(one_row, 8, MRITEMS_obj, "MATERIAL_DESC_ZH");
						getCellValue(one_row, 7, MRITEMS_obj, "MATERIAL_DESC_EN");
						getCellValue(one_row, 14, MRITEMS_obj, "Unit");
						getCellValue(one_row, 9, MRITEMS_obj, "Manufacturer_Brand");
						MRITEMS_obj.put("SurfaceTreatment", "");						
						getCellValue(one_row, 16, MRITEMS_obj, "WBSElement");

						MRITEMS.put(MRITEMS_obj);						
					}
				}
				rootJson.putOnce("MRITEMS", MRITEMS);
							
				paraJson = rootJson.toString();
				
				input.close();
			} else {
				System.out.println("数据错误");
				return "";
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return paraJson;
	}
	
	/*
	 * 处理excel文件，读取mate数据，并转换为Json格式数据，用于发送给SPIDER服务器
	 * type 6
	 */
	private static String sendExcelInfoToSPIDER_6(String excelPath) {
	
		String paraJson = "";
		
		String ContractNumber = "";
		String SO = "";
		String WBS = "";
		String BOMType = "";
		String WBSElement = "";
		
		try {
			JSONObject rootJson = new JSONObject();
			
			FileInputStream input = new FileInputStream(excelPath);
			XSSFWorkbook wb = new XSSFWorkbook(input);
			XSSFSheet dataSheet = wb.getSheetAt(0);
			
			// Row 0 gives the contract number (B), WBS (H) and BOMType (J); row 1 gives SO (B) and
			// the header WBS element (H), which every item reuses.
			XSSFRow one_row = dataSheet.getRow(0);
			XSSFCell cell = null;
			if (one_row != null) {
				cell = one_row.getCell(1);
				if (cell != null) {
					ContractNumber = cell.getStringCellValue();
				}
				
				cell = one_row.getCell(7);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						WBS = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						WBS = cell.getStringCellValue();
					}
				}

				cell = one_row.getCell(9);
				if (cell != null) {
					BOMType = cell.getStringCellValue();
				}
			}
			
			one_row = dataSheet.getRow(1);
			if (one_row != null) {
				cell = one_row.getCell(1);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						SO = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						SO = cell.getStringCellValue();
					}
				}
				
				cell = one_row.getCell(7);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						WBSElement = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						WBSElement = cell.getStringCellValue();
					}
				}
			}

			if (BOMType.equals("Ele Spare List")) {
				rootJson.put("ContractNumber", ContractNumber);
				rootJson.put("SO", SO);
				rootJson.put("WBS", WBS);
				rootJson.put("BOMType", BOMType);
				rootJson.put("Responsible", "");
				
				int lineCnt = dataSheet.getLastRowNum() + 1;
						
				JSONArray MRITEMS = new JSONArray();
				JSONObject MRITEMS_obj = null;
				
				// Data starts at row 5 (index 4)
				for (int i=4; i< lineCnt; i++) {
					MRITEMS_obj = new JSONObject();
				
					one_row = dataSheet.getRow(i);	
					if (one_row != null) {
						
						MRITEMS_obj.put("Sets", "1");	
						getCellValue(one_row, 1, MRITEMS_obj, "MATERIAL_NO");
						MRITEMS_obj.put("Domain_ZSB_DrawingNumber", "");
						// Column J holds both quantities; DrawingNo and Domain_ZSB_DrawingNumber
						// are always blank here.
						getCellValue(one_row, 9, MRITEMS_obj, "QtyInBOM");
						getCellValue(one_row, 9, MRITEMS_obj, "OrderQty");
						MRITEMS_obj.put("DrawingNo", "");
						getCellValue(one_row, 4, MRITEMS_obj, "Version");
						getCellValue(one_row, 5, MRITEMS_obj, "Specification");
						getCellValue(one_row, 7, MRITEMS_obj, "MATERIAL_DESC_ZH");
						getCellValue(one_row, 6, MRITEMS_obj, "MATERIAL_DESC_EN");
						getCellValue(one_row, 11, MRITEMS_obj, "Unit");
						getCellValue(one_row, 12, MRITEMS_obj, "Manufacturer_Brand");
						MRITEMS_obj.put("SurfaceTreatment", "");
						MRITEMS_obj.put("WBSElement", WBSElement);

						MRITEMS.put(MRITEMS_obj);
					}
				}
				rootJson.putOnce("MRITEMS", MRITEMS);
				
				paraJson = rootJson.toString();
				
				input.close();
			} else {
				System.out.println("数据错误");
				return "";
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return paraJson;
	}
	
	/*
	 * 处理excel文件，读取mate数据，并转换为Json格式数据，用于发送给SPIDER服务器
	 * type 7
	 */
	private static String sendExcelInfoToSPIDER_7(String excelPath) {
	
		String paraJson = "";
			
		String ContractNumber = "";
		String SO = "";
		String WBS = "";
		String BOMType = "";
		String WBSElement = "";
		
		try {
			JSONObject rootJson = new JSONObject();
			
			FileInputStream input = new FileInputStream(excelPath);
			XSSFWorkbook wb = new XSSFWorkbook(input);
			XSSFSheet dataSheet = wb.getSheetAt(0);
			
			// Row 0 holds the contract number in column C, WBS in G and BOMType in I; row 1 holds
			// SO in C and the WBS element in G.
			XSSFRow one_row = dataSheet.getRow(0);
			XSSFCell cell = null;
			if (one_row != null) {
				cell = one_row.getCell(2);
				if (cell != null) {
					ContractNumber = cell.getStringCellValue();
				}
				
				cell = one_row.getCell(6);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						WBS = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						WBS = cell.getStringCellValue();
					}
				}

				cell = one_row.getCell(8);
				if (cell != null) {
					BOMType = cell.getStringCellValue();
				}
			}
			
			one_row = dataSheet.getRow(1);
			if (one_row != null) {
				cell = one_row.getCell(2);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						SO = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						SO = cell.getStringCellValue();
					}
				}
				
				cell = one_row.getCell(6);
				if (cell != null) {
					if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
						WBSElement = NumberToTextConverter.toText(cell.getNumericCellValue());
					} else {
						WBSElement = cell.getStringCellValue();
					}
				}
			}

			int columnCnt = 0;
			String msItemKeys[] = null;
			
			// 根据表头的不同,确定Excel列标的数量，服务于后面确保列Key与Value在数量上的一致性，否则序列号会错位
			if (BOMType.equals("NSP List")) {
				// 12 with 11 keys: j runs from 1 to 11, mapping column B to MATERIAL_NO and column
				// L to SurfaceTreatment, so this layout reads SurfaceTreatment from the sheet
				// instead of fixing it blank.
				columnCnt = 1 + 11;			
				msItemKeys = new String[] {	"MATERIAL_NO",	"Domain_ZSB_DrawingNumber",	
											"Sets",	"QtyInBOM",	"DrawingNo",
											"Version",	"Specification",  "MATERIAL_DESC_ZH",
											"MATERIAL_DESC_EN",	"OrderQty",	"SurfaceTreatment"
				};		
				
				rootJson.put("ContractNumber", ContractNumber);
				rootJson.put("SO", SO);
				rootJson.put("WBS", WBS);
				rootJson.put("BOMType", BOMType);
				rootJson.put("Responsible", "");
				
				int lineCnt = dataSheet.getLastRowNum() + 1;
						
				JSONArray MRITEMS = new JSONArray();
				JSONObject MRITEMS_obj = null;
				
				// Data starts at row 4 (index 3)
				for (int i=3; i< lineCnt; i++) {
					MRITEMS_obj = new JSONObject();
				
					one_row = dataSheet.getRow(i);	
					if (one_row != null) {
						for (int j=1; j<columnCnt; j++) {
							cell = one_row.getCell(j);
							
							if (cell != null) {
								if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
									MRITEMS_obj.put(msItemKeys[j-1], cell.getNumericCellValue());
								} else {
									MRITEMS_obj.put(msItemKeys[j-1], cell.getStringCellValue());
								}
							} else {
								MRITEMS_obj.put(msItemKeys[j-1], "");
							}
						}
						
						// Unit and Manufacturer_Brand have no column in this layout and are sent
						// blank, so each item still has the same 14 keys that every other layout
						// sends.
						MRITEMS_obj.put("Unit", "");
						MRITEMS_obj.put("Manufacturer_Brand", "");
						MRITEMS_obj.put("WBSElement", WBSElement);
	 
						MRITEMS.put(MRITEMS_obj);
					}
				}
				
				rootJson.putOnce("MRITEMS", MRITEMS);
				
				paraJson = rootJson.toString();
				
				input.close();

			} else {
				System.out.println("数据错误");
				return "";
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return paraJson;
	}
	
	public static void main(String[] args) {
		
		// At least two arguments are required: the URL and either a JSON body or, with a third
		// argument, a workbook path. With fewer, these reads throw before the try block.
		String url = args[0];
		String paraJson = args[1];
		
		try {
			// With exactly three arguments, the third picks the layout "1" to "7" and the second
			// is the workbook path; with any other count, the second argument is posted unchanged
			// as the JSON body.
			if (args.length == 3) {
				if (args[2].equals("1")) {
					paraJson = sendExcelInfoToSPIDER_1(args[1]);
				}else if (args[2].equals("2")) {
					paraJson = sendExcelInfoToSPIDER_2(args[1]);
				}else if (args[2].equals("3")) {
					paraJson = sendExcelInfoToSPIDER_3(args[1]);
				}else if (args[2].equals("4")) {
					paraJson = sendExcelInfoToSPIDER_4(args[1]);
				}else if (args[2].equals("5")) {
					paraJson = sendExcelInfoToSPIDER_5(args[1]);
				}else if (args[2].equals("6")) {
					paraJson = sendExcelInfoToSPIDER_6(args[1]);
				}else if (args[2].equals("7")) {
					paraJson = sendExcelInfoToSPIDER_7(args[1]);
				}
				
				// An empty result means the builder rejected the sheet's type or hit an I/O error;
				// in either case nothing is sent.
				if (!paraJson.equals("")) {
					send(url, paraJson);
				} else {
					System.out.println("Get excel data fail");
				}
			} else {
				send(url, paraJson);
			}
		}
		catch (Exception e) {
		    // Catches what the builders let through, such as IllegalStateException from a cell of
		    // the wrong type or IllegalArgumentException from a missing sheet, so the program ends
		    // after printing the trace.
		    e.printStackTrace();
		}
	}

}
