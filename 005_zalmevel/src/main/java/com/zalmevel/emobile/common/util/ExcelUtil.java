/*
 * Helps export xlsx files: it creates a workbook with one sheet whose first row holds bold header
 * cells, and it provides a centred, thin-bordered, wrapping cell style. The workbook, sheet and
 * header row come back in a map keyed xssfworkbook, xssfsheet and xssfrow. Callers cast them back,
 * add data rows from index 1, and write and close the workbook themselves.
 */
package com.zalmevel.emobile.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * xlsx导出工具
 */
public class ExcelUtil {

	/**
	 * 新建工作簿及工作表，第一行为加粗的表头
	 *
	 * @return xssfworkbook、xssfsheet、xssfrow（表头行）
	 */
	public static Map<String, Object> createXSSExcel(List<String> headLine, String sheetName) {
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFSheet sheet = wb.createSheet(sheetName);
		XSSFRow row = sheet.createRow(0);
		row.setHeightInPoints(24);
		// Bold is applied to this style only; styles made later with createXSSCellStyle get the
		// workbook's default font.
		XSSFCellStyle headStyle = createXSSCellStyle(wb);
		XSSFFont font = wb.createFont();
		font.setBold(true);
		headStyle.setFont(font);
		for (int i = 0; i < headLine.size(); i++) {
			XSSFCell cell = row.createCell(i);
			cell.setCellValue(headLine.get(i));
			cell.setCellStyle(headStyle);
			// Column width is set in units of 1/256 of a character, so every header column is 20
			// characters wide.
			sheet.setColumnWidth(i, 20 * 256);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("xssfworkbook", wb);
		map.put("xssfsheet", sheet);
		map.put("xssfrow", row);
		return map;
	}

	/**
	 * 居中、细边框的单元格样式
	 */
	public static XSSFCellStyle createXSSCellStyle(XSSFWorkbook wb) {
		// Each call adds a new style to the workbook, and a workbook holds only a limited number
		// of styles, so callers should create it once and reuse it.
		XSSFCellStyle style = wb.createCellStyle();
		style.setAlignment(HorizontalAlignment.CENTER);
		style.setVerticalAlignment(VerticalAlignment.CENTER);
		style.setBorderTop(BorderStyle.THIN);
		style.setBorderBottom(BorderStyle.THIN);
		style.setBorderLeft(BorderStyle.THIN);
		style.setBorderRight(BorderStyle.THIN);
		style.setWrapText(true);
		return style;
	}
}
