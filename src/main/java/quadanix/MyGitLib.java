/*
 * Static JGit helpers that find commits whose trees contain the blob ids listed in a stored diff.
 * GitDiffParser turns a diff into GitDiff entries, whose first and second index ids are collected.
 * walkThroughAllCommits keeps each commit from all refs whose recursive tree holds every wanted
 * id. revsOfDiff regenerates diffs between first-side and second-side candidates through GitWalker
 * and accepts the first pair matching the stored diff. findOrigRev unions the candidates over
 * several diff files.
 */
package quadanix;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import myLib.Lib;
import myLib.MyScalaLib;

import zalrezo.GitDiff;
import zalrezo.GitDiffParser;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.AmbiguousObjectException;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.RevisionSyntaxException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;

public class MyGitLib {
	public static Repository clone(String pathToProject,String projectName, String gitURL)
			throws GitAPIException {
		// prepare a new folder
		File localPath = new File(pathToProject + "/" + projectName);
		// File.delete removes only a file or an empty directory, so a non-empty folder stays in
		// place before cloning.
		localPath.delete();

		// then clone
		System.out.println("Cloning from " + gitURL + " to " + localPath);
		Git result = null;
		try {
			result = Git.cloneRepository().setURI(gitURL + ".git")
					.setDirectory(localPath).call();
			// Note: the call() returns an opened repository already which
			// needs to be closed
		} catch (GitAPIException e) {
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

	/**
	 * Returns null when opening fails for any reason, e.g. the path holds no repository, so
	 * callers must check for null.
	 */
	public static Repository openRepository(String projectPath)  {	
		try {
			File localPath = new File(projectPath);
			Git git = Git.open(localPath);
			Repository repo = git.getRepository();
			return repo;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Returns a one-element set at the first matching pair. It returns null when candidates exist
	 * on both sides but no pair matches, or on an exception, whose message goes to errorLogFile.
	 * With no second-side commit found, it returns every first-side candidate.
	 */
	public static Set<RevCommit> revsOfDiff(Git git, String pathToDiff, String logfile, String errorLogFile)
			throws IOException, GitAPIException {
		try {
			List<GitDiff> gdiffs = GitDiffParser.parseFromFile(pathToDiff);
			String[] aIndexes = new String[gdiffs.size()];
			int i = 0;
			for (GitDiff diff : gdiffs) {
				aIndexes[i] = diff.ind().ind1();
				i++;
			}
			String[] bIndexes = new String[gdiffs.size()];
			i = 0;
			for (GitDiff diff : gdiffs) {
				bIndexes[i] = diff.ind().ind2();
				i++;
			}
			Repository repository = git.getRepository();
			Set<RevCommit> aFound = walkThroughAllCommits(git, aIndexes);
			String message = printRevList(aFound);
			MyScalaLib.appendFile(logfile, message);
			Set<RevCommit> bFound = walkThroughAllCommits(git, bIndexes);
			message = printRevList(bFound);
			MyScalaLib.appendFile(logfile, message);

			// The stored diff is reread as text and reparsed in compareDiffs for each candidate
			// pair.
			String origDiff = Lib.readFile2String(pathToDiff);
			GitWalker gw = new GitWalker();
			Set<RevCommit> results = new HashSet<RevCommit>();

			if (!bFound.isEmpty()) {
				for (RevCommit aHash : aFound) {
					// Every combination is tried, so 3 first-side and 4 second-side candidates
					// cost up to 12 generated diffs.
					for (RevCommit bHash : bFound) {
						String diff = gw.getDiffTwoRevs(repository, aHash,
								bHash);

						if (compareDiffs(origDiff, diff)) {
							message = " Final Found : " + pathToDiff + " "
									+ aHash.getName() + " " + bHash.getName();
							System.out.println(message);
							MyScalaLib.appendFile(logfile, message);
							results.add(aHash);
							return results;

						}
					}
				}

				// The repository is closed only on this no-match path.
				repository.close();
				return null;
			} else {
				return aFound;
			}

		} catch (Exception e) {
			MyScalaLib.appendFile(errorLogFile, e.getMessage());
		}
		return null;
	}

	/**
	 * aIndx selects the first index ids when true and the second ones when false; a commit found
	 * through several diff files appears once in the union.
	 */
	public static Set<RevCommit> findOrigRev(Repository repository,
			String[] pathToDiff, boolean aIndx) throws IOException,
			GitAPIException {
		HashMap<String, String[]> aIndexesAll = new HashMap<String, String[]>();
		for (String diffPath : pathToDiff) {
			List<GitDiff> gdiffs = GitDiffParser.parseFromFile(diffPath);
			String[] aIndexes = new String[gdiffs.size()];
			int i = 0;
			for (GitDiff diff : gdiffs) {
				if (aIndx) {
					aIndexes[i] = diff.ind().ind1();
					System.out.println("a: " + aIndexes[i]);
				} else {
					aIndexes[i] = diff.ind().ind2();
					System.out.println("b: " + aIndexes[i]);
				}
				i++;
			}
			aIndexesAll.put(diffPath, aIndexes);
		}
		Set<RevCommit> hashUnion = new HashSet<RevCommit>();
		for (String diffPath : pathToDiff) {
			/*
			 * ================= walk through commits
			 */
			Set<RevCommit> aFound = walkThroughAllCommits(new Git(repository),
					aIndexesAll.get(diffPath));

			printRevList(aFound);

			for (RevCommit aHash : aFound) {

				hashUnion.add(aHash);

			}
		}
		// The passed repository is closed before the union is returned.
		repository.close();
		return hashUnion;

	}

	/**
	 * Lists the full hash of each commit, one per line, ends with a separator, prints the text and
	 * returns it.
	 */
	public static String printRevList(Set<RevCommit> revlist) {
		String str = "";
		for (RevCommit revCm : revlist) {
			str += revCm.getName() + "\n";
		}
		str += "==========";
		System.out.println(str);
		return str;
	}

	public static boolean compareDiffs(String diff1, String diff2) {
		List<GitDiff> gdiffs1 = GitDiffParser.parseFromString(diff1);
		List<GitDiff> gdiffs2 = GitDiffParser.parseFromString(diff2);
		return compareDiffs(gdiffs1, gdiffs2);
	}

	// compared as myLib.MyGitLib compares them: file by file, by paths and index ids
	public static boolean compareDiffs(List<GitDiff> gdiffs1,
			List<GitDiff> gdiffs2) {
		return myLib.MyGitLib.compareDiffs(gdiffs1, gdiffs2);
	}

	/**
	 * Drops every occurrence of to_remove and merges duplicates, e.g. [a1, 0000000, a1] gives
	 * {a1}.
	 */
	public static Set<String> removeFromList(String[] objID, String to_remove) {

		Set<String> result = new HashSet<String>();
		for (String id : objID) {
			if (!id.equals(to_remove)) {
				result.add(id);
			}
		}

		return result;
	}

	// return found or not found to a commit
	public static boolean treeWalkFindObjectWithID(Repository repository,RevCommit hash,
			Set<String> idsToFind, int abb_size)
			throws RevisionSyntaxException, AmbiguousObjectException,
			IncorrectObjectTypeException, IOException {

		TreeWalk tw = new TreeWalk(repository);
		ObjectId tree = repository.resolve(hash.getName() + "^{tree}");
		// addTree returns the index of the added tree, which getObjectId needs.
		int treeID = tw.addTree(tree);
		tw.setRecursive(true);
		int i = 0;
		// Each wanted id counts once, however many files hold it.
		Set<String> found = new HashSet<String>();
		while (tw.next()) {

			// i counts distinct wanted ids seen so far, so a blob shared by several files counts
			// once.
			if (i < idsToFind.size()) {
				// Each blob id is shortened to abb_size hex characters so it can match the
				// abbreviated index ids from the diff.
				String id = tw.getObjectId(treeID).abbreviate(abb_size).name();
				if(idsToFind.contains(id) && found.add(id)){
					i++;
				}

			}
			// An empty idsToFind returns true at the first tree entry, since i and the size are
			// both zero; an empty tree returns false.
			if (i == idsToFind.size()) {
				return true;
			}
		}
		tw.release();

		return false;
	}

	// return commits contain the object
	public static Set<RevCommit> walkThroughAllCommits(Git git, String[] objID)
			throws IOException, GitAPIException {

		Set<RevCommit> foundInCommits = new HashSet<RevCommit>();
		// git fixed certain blobs to 0000000
		Set<String> idsToFind = removeFromList(objID, "0000000");
		Repository repository = git.getRepository();

		// The resolved id is discarded.
		repository.resolve("HEAD");

		// Lists commits reachable from all refs, not only HEAD.
		Iterable<RevCommit> logs = git.log().all().call();

		Iterator<RevCommit> it = logs.iterator();
		System.out.println();
		int i = 0;
		while (it.hasNext()) {

			RevCommit commit = it.next();

			if (i == 0) {
				System.out.println("Start: " + commit);
			}
			i++;
			// The abbreviation length comes from objID[0], so objID must be non-empty and its ids
			// all of one length.
			boolean found = treeWalkFindObjectWithID(repository,commit, idsToFind, objID[0].length());
			if (found) {
				foundInCommits.add(commit);
			}
		}
		return foundInCommits;
	}
}
