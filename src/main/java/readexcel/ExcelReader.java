/*
 * Reads a comma-separated file line by line into a list of string arrays kept by the instance. It
 * skips any row whose second field matches a row already kept, or whose first field contains "iOS"
 * or, in any letter case, "android". main reads the static path, which setDATA can replace, and
 * columns 0, 1 and 2 are read as name, URL and size.
 */
package readexcel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ExcelReader {

	public static  String DATA = "./mydata/results-20141219-133359.csv";
	/**
	 * Never cleared, so a later read also filters against rows kept by earlier reads.
	 */
	private ArrayList<String[]> data;

	public ExcelReader() {
		data = new ArrayList<String[]>();
	}
	
	public static void main(String[] args) {
		new ExcelReader().read(DATA);
	}
	
	public static void setDATA(String nDATA){
		DATA = nDATA;
	}
	public ArrayList<String[]> getData(){
		return data;
	}
	
	public static String rowGetName(String[] row){
		return row[0];
	}
	public static String rowGetURL(String[] row){
		return row[1];
	}
	public static String rowGetSize(String[] row){
		return row[2];
	}
	
	/**
	 * Scans every kept row, so the first row with a given URL wins; "iOS" is matched
	 * case-sensitively.
	 */
	public boolean passedPreprocess(String[] row){
		for( String[] r : data){
			if (rowGetURL(r).equals(rowGetURL(row)))
				return false;
		}
		
		if (rowGetName(row).contains("iOS") || rowGetName(row).toLowerCase().contains("android"))
			return false;
		return true;
	}

	public ArrayList<String[]> read(String csvFile) {

		BufferedReader br = null;
		String line = "";
		String csvSplitBy = ",";
		
		int rownum = 0;
		

		try {

			br = new BufferedReader(new FileReader(csvFile));
			while ((line = br.readLine()) != null) {

				if (rownum < 0) {
					rownum++;
					continue;
				}

				// use comma as separator
				String[] row = line.split(csvSplitBy);
				
				if(!passedPreprocess(row)){
					rownum++;
					continue;
				}
				data.add(row);
				
				rownum++;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println("Done data size: "+data.size());
		System.out.println("Done row: "+rownum);
		return data;
	}
}
