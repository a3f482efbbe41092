/*
 * Mines Git history with JGit. simpleWalk starts at HEAD and keeps commits whose messages pass a
 * keyword filter. It diffs each kept commit against each of its parents with zero context lines
 * and passes the diff text to GitDiffParser. Accepted parent/child pairs go to a .res file. A
 * project with no accepted pair has its result and clone folders removed. main instead reads
 * child/parent hashes from filtered result files and classifies each pair against one local
 * repository with checkParent. The static LOCALPATH and LOCALRESULT are shared by clone and
 * simpleWalk, and the setters change them.
 */
package quadanix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

import myLib.Lib;
import myLib.MyjavaLib;

import zalrezo.GitDiffParser;
import zalrezo.OptParser;
import zalrezo.ParserDiffException;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.errors.AmbiguousObjectException;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.RevisionSyntaxException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;

import readexcel.ExcelReader;

public class GitWalker {
	/**
	 * Evaluated once when the class is initialized, so a later change to OptParser.filename()
	 * reaches these paths only through setLOCALPATH or setLOCALRESULT.
	 */
	public static String LOCALPATH = "./myclones_" + OptParser.filename();
	public static String LOCALRESULT = "./myresults_" + OptParser.filename();
	public static Boolean TOCLEAN = false;
	/**
	 * Adds one for each accepted parent/child diff across every simpleWalk call on this instance.
	 */
	private int numberRevs = 0;
	/**
	 * Adds one for each simpleWalk call that recorded at least one pair.
	 */
	private int numberProjs = 0;

	/**
	 * Returned by checkParent for its two matched cases; every other outcome is a literal such as
	 * "Other cases" or "Nothing 1" to "Nothing 3".
	 */
	public String ONLY_ONE_PAR_MASTER = "match only one parent on the master branch!";
	public String PARENT_FROM_OTHER_BRANCH = "match a parent that was merged into current branch";

	public static String LINUX_REPO = "/home/devuser/linux-stable";
	public static String RES_FOLDER = "/home/devuser/Desktop/core";
	public static String BASE = "/home/devuser/Desktop/base";

	public static void main(String[] args) {
		GitWalker gw = new GitWalker();
		try {
			File localPath = new File(LINUX_REPO);
			Git git = Git.open(localPath);
			Repository repo = git.getRepository();
			
			ArrayList<ArrayList<String>> tocheckPairs = gw.childParentHashes(RES_FOLDER);
			for(ArrayList<String> pair : tocheckPairs){
				// A result file with fewer than two lines yields a list of size two or less and is
				// skipped, e.g. one line gives [hash, fileName].
				if(pair.size()==3){
				String res = gw.checkParent(repo, pair.get(0), pair.get(1));
				System.out.println(pair.get(2) + " : " + res );
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception in openning repo");
		}
	}

	/**
	 * Keeps a file when its canonical path contains any of the names; a path containing two of the
	 * names is added twice.
	 */
	public ArrayList<File> filesWeneed(ArrayList<File> files, String[] names)
			throws IOException {
		ArrayList<File> need = new ArrayList<File>();
		for (File f : files) {
			for (String name : names) {
				if (f.getCanonicalFile().toString().contains(name)) {
					need.add(f);
				}
			}
		}
		return need;
	}

	public ArrayList<ArrayList<String>> childParentHashes(String resFolder)
			throws IOException {
		ArrayList<File> allFiles = new ArrayList<File>();
		allFiles = MyjavaLib.walk(resFolder, "result", allFiles);
		// Each line of the BASE file is a substring that a result file's path must contain for the
		// file to be read.
		String[] base = Lib.readFile2Lines(new File(BASE));
		allFiles = filesWeneed(allFiles, base);
		ArrayList<ArrayList<String>> res = new ArrayList<ArrayList<String>>();
		for (File filename : allFiles) {
			Scanner input = new Scanner(filename);
			ArrayList<String> pair = new ArrayList<String>();

			int i = 0;
			while (input.hasNextLine()) {
				// Only the first space-separated token of each line is kept, and reading stops
				// after two lines: lines "abc x" and "def y" in file r give [abc, def, r], which
				// main passes as child abc and parent def.
				String[] line = input.nextLine().split(" ");
				pair.add(line[0]);

				if (++i == 2) {
					break;
				}
			}
			input.close();
			pair.add(filename.getName());
			res.add(pair);
		}
		return res;
	}

	public int getNumberProjs() {
		return numberProjs;
	}

	public int getNumberRevs() {
		return numberRevs;
	}

	public static void setTOCLEAN(Boolean TOCLEAN) {
		GitWalker.TOCLEAN = TOCLEAN;
	}

	public static void setLOCALPATH(String LOCALPATH) {
		GitWalker.LOCALPATH = LOCALPATH;
	}

	public static void setLOCALRESULT(String LOCALRESULT) {
		GitWalker.LOCALRESULT = LOCALRESULT;
	}

	public Repository clone(String projectName, String gitURL)
			throws GitAPIException {
		// prepare a new folder
		File localPath = new File(LOCALPATH + "/" + projectName);
		// File.delete removes only a file or an empty directory, so a non-empty folder left from
		// an earlier run stays in place.
		localPath.delete();

		// then clone
		System.out.println("Cloning from " + gitURL + " to " + localPath);
		Git result = null;
		try {
			// ".git" is appended, so gitURL is expected without that suffix.
			result = Git.cloneRepository().setURI(gitURL + ".git")
					.setDirectory(localPath).call();
			// Note: the call() returns an opened repository already which
			// needs to be closed
		} catch (GitAPIException e) {
			// Removes whatever the failed clone left on disk before the exception is rethrown.
			removeDirectory(localPath);
			throw e;
		}
		try {
			System.out.println("Having repository: "
					+ result.getRepository().getDirectory());
		} finally {
			// Clean up here! The repository itself stays open for the caller, who closes it.
			result.getRepository().incrementOpen();
			result.close();
		}
		return result.getRepository();
	}

	public Repository openRepository(String localpath, String projectName)
			throws IOException {
		File localPath = new File(localpath + "/" + projectName);
		Git git = Git.open(localPath);
		Repository repo = git.getRepository();
		return repo;
	}

	public void treeWalk(Repository repository)
			throws RevisionSyntaxException, AmbiguousObjectException,
			IncorrectObjectTypeException, IOException {
		TreeWalk tw = new TreeWalk(repository);
		// Resolves the root tree of HEAD, then prints each file path followed by its raw blob
		// bytes.
		ObjectId tree = repository.resolve("HEAD^{tree}");
		tw.addTree(tree);
		tw.setRecursive(true);
		while (tw.next()) {
			System.out.println(tw.getPathString());
			ObjectId id = tw.getObjectId(0);
			repository.open(id).copyTo(System.out);
		}
		tw.release();
	}

	/**
	 * The test is case-sensitive substring matching. "bug fix" already contains "fix". "fix null
	 * deref" and even "prefix" pass. "Fix crash" fails because "Fix" is capitalized. "fix build
	 * script" and "non-fix" are rejected by the exclusions.
	 */
	private boolean satisfactionConditions(String message) {
		if (message.contains("fix") || message.contains("bug fix")) {
			if (message.contains("fix typo")
					|| message.contains("fix build")
					|| message.contains("Typo fix")
					|| message.contains("typo") || message.contains("Typo")
					|| message.contains("non-fix")) {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Only the first commit the walk yields is examined, which is the child itself. parentHash is
	 * compared with getName(), the full 40-hex id, so an abbreviated hash never matches. A hash
	 * that cannot be resolved or parsed ends in "Nothing 3".
	 */
	public String checkParent(Repository repository, String childHash,
			String parentHash) {
		try {

			RevWalk rw = new RevWalk(repository);
			ObjectId childId = repository.resolve(childHash);
			rw.markStart(rw.parseCommit(childId));
			Iterator<RevCommit> it = rw.iterator();

			if (!it.hasNext()) {
				return "Nothing 2";
			}
			RevCommit commit = it.next();
			try {
				// With exactly one parent, the answer depends only on whether that parent's id
				// equals parentHash.
				if (commit.getParentCount() == 1) {
					if (commit.getParent(0).getName().equals(parentHash)) {
						return ONLY_ONE_PAR_MASTER;
					}
					return "Other cases";
				}

				// A root commit has no parents, so it falls through to "Other cases"; a merge
				// commit needs a matching parent that passes isMergedInto.
				for (RevCommit parent : commit.getParents()) {
					if (parent.getName().equals(parentHash)) {
						// Counts when that parent was merged into the child.
						if (rw.isMergedInto(parent, commit)) {
							return PARENT_FROM_OTHER_BRANCH;
						}

					}
				}
				return "Other cases";
			} catch (Exception e) {
			}
			// Reached only when examining the parents throws.
			return "Nothing 1";
		} catch (Exception e) {
			return "Nothing 3";
		}

	}

	/**
	 * The project name from the spreadsheet row names both the result folder and the clone folder
	 * that may be deleted at the end.
	 */
	public void simpleWalk(Repository repository, String[] row) {

		String prjName = ExcelReader.rowGetName(row);
		String prjResFolder = LOCALRESULT + "/" + prjName;
		String prjClonesFolder = LOCALPATH + "/" + prjName;
		try {
			System.out.println("Doing simple walk...");
			RevWalk rw = new RevWalk(repository);
			ObjectId HEAD = repository.resolve("HEAD");

			// Only commits reachable from HEAD are visited; commits on other branches are not.
			rw.markStart(rw.parseCommit(HEAD));

			// The folder must exist before the writers below open files in it.
			new File(prjResFolder).mkdirs();
			FileWriter fw = new FileWriter(prjResFolder + "/" + prjName
					+ ".res");
			FileWriter fwURL = new FileWriter(prjResFolder + "/" + prjName
					+ ".projecturl");
			// Only paths are built here; GitDiffParser receives them and decides what to write to
			// the unit-test and non-unit-test outputs.
			String fwUnitTest = prjResFolder + "/" + prjName
					+ OptParser.resWithUnitTest();
			String fwWithoutUnitTest = prjResFolder + "/" + prjName
					+ OptParser.resWithoutUnitTest();

			fwURL.write(ExcelReader.rowGetURL(row));
			fwURL.close();

			// Becomes true at the first accepted diff and decides whether this project's folders
			// are kept.
			Boolean towrite = false;

			System.out.println(repository.getDirectory().getParent().toString());
			Iterator<RevCommit> it = rw.iterator();
			while (it.hasNext()) {
				RevCommit commit = it.next();
				try {
					if (satisfactionConditions(commit.getFullMessage())) {
						// Root commits are skipped because there is no parent to diff against.
						if (commit.getParentCount() > 0) {
							try {
								// A merge commit is diffed against each parent separately; each
								// accepted parent adds its own line and one to numberRevs.
								for (RevCommit parent : commit.getParents()) {
									if (getDiffsSimpleParser(repository,
											commit, parent, fwUnitTest,
											fwWithoutUnitTest)) {
										if (OptParser.debug()) {
											System.out
													.println("----Useful commit---");
											System.out.println("Child commit:"
													+ commit.name());
											System.out
													.println("Previous parent:"
															+ parent.getName());
											System.out.println("Commit message:"
													+ commit.getShortMessage());
											System.out
													.println("----End Useful commit---");
										}
										// One line per pair, old side first: "parentHash
										// childHash".
										fw.write(parent.getName() + " "
												+ commit.name() + "\n");
										towrite = true;
										numberRevs++;
									}
								}
							} catch (ParserDiffException e) {
								e.printStackTrace();
							} catch (GitAPIException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {

							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// With no accepted pair, both folders are removed, including the .projecturl and .res
			// files just created.
			if (!towrite) {
				System.out.println("*** Deleting in results " + prjResFolder
						+ "***");
				removeDirectory(new File(prjResFolder));
				System.out.println("*** Deleted " + prjResFolder + "***");
				System.out.println("*** Deleting in clones " + prjClonesFolder
						+ "***");
				removeDirectory(new File(prjClonesFolder));
				System.out.println("*** Deleted " + prjClonesFolder + "***");
			} else {
				numberProjs++;
			}
			rw.dispose();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// diff parent and child, then let the parser process and save the result
	public boolean getDiffsSimpleParser(Repository repo, RevCommit commit,
			RevCommit parent, String funitTest, String fwithoutUnitTest)
			throws GitAPIException, IOException, ParserDiffException {
		// Get diffs text
		String diff = getDiffTwoRevs(repo, parent, commit);

		/* Start parsing the diff text */
		return GitDiffParser.parseAndPostProcess(diff, parent, commit,
				funitTest, fwithoutUnitTest);

	}

	// return diffs
	public String getDiffTwoRevs(Repository repo, RevCommit parent,
			RevCommit commit) throws IOException {
		// The whole diff is buffered in memory; parent is the old side and commit the new side.
		ByteArrayOutputStream diff = new ByteArrayOutputStream();

		DiffFormatter formatter = new DiffFormatter(diff);
		formatter.setRepository(repo);
		// With zero context lines, hunks hold only added and removed lines.
		formatter.setContext(0);
		formatter.format(parent, commit);

		// Bytes are decoded with the platform default charset.
		return diff.toString();
	}

	/**
	 * Deletes all the files in a directory including all sub-directories (if
	 * any) and returns true or false to indicate the success of operation
	 */

	public static boolean removeDirectory(File directory) {

		// if the directory does not exist, do nothing and return
		if (directory == null)
			return false;
		// A missing directory counts as success, while a null argument or a plain file counts as
		// failure.
		if (!directory.exists())
			return true;

		if (!directory.isDirectory())
			return false;

		// File.list returns null on an I/O error; then only the directory itself is tried.
		String[] list = directory.list();

		// File.list() may return null
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				File entry = new File(directory, list[i]);

				if (entry.isDirectory()) {
					// Stops at the first entry that cannot be removed and leaves the remaining
					// entries in place.
					if (!removeDirectory(entry))
						return false;
				} else {
					if (!entry.delete())
						return false;
				}
			}
		}

		// The directory can only be deleted once all of its entries are gone.
		return directory.delete();
	}
}
